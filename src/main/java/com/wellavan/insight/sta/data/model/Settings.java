/*
 * A mutable bean for the device's identity and class settings, with getters and setters over
 * private fields. The AgentInfo is owned by this object, so callers change it in place through
 * getAgentInfo() rather than replacing it.
 */
package com.wellavan.insight.sta.data.model;

/** The student device as the teacher sees it: ids, names, class, security and agent info. */
public class Settings {
    /**
     * Each String field stays null until its setter runs.
     */
    private String agentId;
    private String deviceName;
    private String studentName;
    private String teacherName;
    private String teacherComputerIp;
    private String classId;
    private String teacherComputerName;
    /**
     * The flag and the key next to it are stored independently; setting one does not change the
     * other.
     */
    private boolean enableEnhancedSecurity;
    private String enhancedSecurityKey;
    private String ipAddress;
    private String macAddress;
    /**
     * Final and created here, so getAgentInfo never returns null and always returns the same
     * instance.
     */
    private final AgentInfo agentInfo = new AgentInfo();

    public AgentInfo getAgentInfo() { return agentInfo; }

    public void setAgentId(String agentId) { this.agentId = agentId; }

    public String getDeviceName() { return deviceName; }
    public void setDeviceName(String deviceName) { this.deviceName = deviceName; }

    public String getStudentName() { return studentName; }
    public void setStudentName(String studentName) { this.studentName = studentName; }

    public String getTeacherName() { return teacherName; }
    public void setTeacherName(String teacherName) { this.teacherName = teacherName; }

    public void setTeacherComputerIp(String teacherComputerIp) { this.teacherComputerIp = teacherComputerIp; }

    public String getClassId() { return classId; }
    public void setClassId(String classId) { this.classId = classId; }

    public String getTeacherComputerName() { return teacherComputerName; }
    public void setTeacherComputerName(String teacherComputerName) { this.teacherComputerName = teacherComputerName; }

    public boolean isEnableEnhancedSecurity() { return enableEnhancedSecurity; }
    public void setEnableEnhancedSecurity(boolean enableEnhancedSecurity) { this.enableEnhancedSecurity = enableEnhancedSecurity; }

    public String getEnhancedSecurityKey() { return enhancedSecurityKey; }
    public void setEnhancedSecurityKey(String enhancedSecurityKey) { this.enhancedSecurityKey = enhancedSecurityKey; }

    public String getIpAddress() { return ipAddress; }
    public void setIpAddress(String ipAddress) { this.ipAddress = ipAddress; }

    public void setMacAddress(String macAddress) { this.macAddress = macAddress; }
}
