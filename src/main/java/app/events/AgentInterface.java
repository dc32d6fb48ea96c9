package app.events;

/** The connection to the teacher, as the presenter and the UDP listener hold it. */
public interface AgentInterface {
}
