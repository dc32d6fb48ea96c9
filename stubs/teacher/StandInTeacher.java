// Stand-in for the teacher's console, used by the tests and the README's run: Socket.IO and REST
// on one HTTP port, encrypted UDP on 8888; commands on stdin, one a line.
package teacher;

import io.socket.engineio.server.EngineIoServer;
import io.socket.socketio.server.SocketIoServer;
import io.socket.socketio.server.SocketIoSocket;
import jakarta.servlet.http.HttpServlet;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import org.eclipse.jetty.ee10.servlet.ServletContextHandler;
import org.eclipse.jetty.ee10.servlet.ServletHolder;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.HexFormat;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public final class StandInTeacher {
    public int port = Integer.getInteger("teacher.port", 18890);
    public int udpPort = Integer.getInteger("teacher.udpPort", 8888);
    public int studentPort = Integer.getInteger("teacher.studentPort", 8889);
    public String target = System.getProperty("teacher.target", "127.0.0.1");
    public String bind = System.getProperty("teacher.bind", "127.0.0.1");
    public String key = System.getProperty("teacher.key", "");
    public final BlockingQueue<String> received = new LinkedBlockingQueue<>();

    static final String SETTINGS = "{\"settingInfo\":{\"student\":{\"enableThumbnail\":true,\"thumbnailFrequency\":5},"
            + "\"webLimiting\":{\"webLimitModeOnOff\":true,\"mode\":\"blacklisting\",\"sites\":[\"example.com\"]},"
            + "\"chat\":{\"disableChat\":false},\"teacher\":{\"blankScreenMessage\":\"Eyes up\","
            + "\"displayBlankScreenImage\":false,\"blankScreenImageUrl\":\"\"}}}";
    static final String PAGE = """
            <!DOCTYPE html><html><head><meta charset="utf-8"><title>Class</title></head><body>
            <h3 id="title">Class</h3><pre id="log"></pre>
            <button onclick="send('sendAction', {text: 'hello'})">Send</button>
            <script>
            function log(s) { document.getElementById('log').textContent += s + '\\n'; }
            function send(cmd, data) { ClassJsInterface.onMobilePerformAction(JSON.stringify({cmd: cmd, data: data || {}})); }
            function setLocalizationLanguage(l) { document.documentElement.lang = l; }
            function loadActiveSessionInfo() { send('setClassName', {className: 'Class'}); }
            function openChat(b) { log('chat ' + b); }
            function performAction(obj) { log(JSON.stringify(obj)); }
            </script></body></html>
            """;

    final Set<SocketIoSocket> sockets = ConcurrentHashMap.newKeySet();
    final CountDownLatch stopped = new CountDownLatch(1);
    Server server;
    EngineIoServer engine;
    DatagramSocket udp;
    SecretKey secret;

    public void start() throws Exception {
        PBEKeySpec spec = new PBEKeySpec((key.isEmpty() ? "REPLACE_WITH_DEFAULT_PASSPHRASE"
                : "REPLACE_WITH_ENHANCED_PASSPHRASE_PREFIX" + key).toCharArray(), "REPLACE_WITH_KEY_SALT".getBytes(), 1000, 256);
        secret = new SecretKeySpec(SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(spec).getEncoded(), "AES");

        engine = new EngineIoServer();
        new SocketIoServer(engine).namespace("/").on("connection", args -> {
            SocketIoSocket s = (SocketIoSocket) args[0];
            sockets.add(s);
            log("connect agentId=" + s.getInitialQuery().get("agentId") + " classId=" + s.getInitialQuery().get("classId"));
            for (String e : new String[] {"subscribe", "unsubscribe", "sendAction"}) {
                s.on(e, a -> log(e + (a.length > 0 ? " " + a[0] : "")));
            }
            s.on("disconnect", a -> { sockets.remove(s); log("disconnect " + Arrays.toString(a)); });
        });
        ServletContextHandler context = new ServletContextHandler();
        ServletHolder io = new ServletHolder(new HttpServlet() {
            @Override protected void service(HttpServletRequest req, HttpServletResponse resp) throws IOException {
                engine.handleRequest(req, resp);
            }
        });
        io.setAsyncSupported(true);
        context.addServlet(io, "/socket.io/*");
        context.addServlet(new ServletHolder(new HttpServlet() {
            @Override protected void service(HttpServletRequest req, HttpServletResponse resp) throws IOException {
                rest(req, resp);
            }
        }), "/");
        server = new Server();
        ServerConnector connector = new ServerConnector(server);
        connector.setHost(bind);
        connector.setPort(port);
        server.addConnector(connector);
        server.setHandler(context);
        server.start();

        udp = new DatagramSocket(new InetSocketAddress(InetAddress.getByName(bind), udpPort));
        Thread t = new Thread(this::listen, "teacher-udp");
        t.setDaemon(true);
        t.start();
        System.out.println("[teacher] http://" + bind + ":" + port + ", udp " + bind + ":" + udpPort + " -> " + target + ":" + studentPort);
    }

    public void stop() throws Exception {
        if (udp != null) udp.close();
        if (server != null) server.stop();
        if (engine != null) engine.shutdown();
        stopped.countDown();
    }

    public void emitAction(String handlerFuncName, JSONObject data) throws Exception {
        JSONObject o = new JSONObject().put("handlerFuncName", handlerFuncName).put("data", data);
        for (SocketIoSocket s : sockets) s.send("performAction", o);
        log("performAction " + o + " to " + sockets.size());
    }

    public void sendUdp(String plainText) throws Exception {
        sendUdp(plainText, InetAddress.getByName(target));
    }

    void sendUdp(String plainText, InetAddress to) throws Exception {
        Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
        byte[] iv = new byte[16];
        new SecureRandom().nextBytes(iv);
        c.init(Cipher.ENCRYPT_MODE, secret, new IvParameterSpec(iv));
        byte[] out = (HexFormat.of().withUpperCase().formatHex(iv)
                + HexFormat.of().withUpperCase().formatHex(c.doFinal(plainText.getBytes(StandardCharsets.UTF_8)))).getBytes(StandardCharsets.UTF_8);
        udp.send(new DatagramPacket(out, out.length, to, studentPort));
        log("udp sent " + plainText + " to " + to.getHostAddress());
    }

    /** Waits for a received line starting with prefix, dropping the lines before it; null on timeout. */
    public String await(String prefix, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        for (String l; (l = received.poll(Math.max(0, end - System.currentTimeMillis()), TimeUnit.MILLISECONDS)) != null; ) {
            if (l.startsWith(prefix)) return l;
        }
        return null;
    }

    void log(String line) {
        System.out.println("[teacher] " + line);
        received.add(line);
    }

    void rest(HttpServletRequest req, HttpServletResponse resp) throws IOException {
        String path = req.getRequestURI();
        String body = new String(req.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        log(req.getMethod() + " " + path + (req.getQueryString() != null ? "?" + req.getQueryString() : "") + (body.isEmpty() ? "" : " " + body));
        String out;
        if ("GET".equals(req.getMethod()) && path.matches("/m/studentview(_cb)?\\.html")) {
            resp.setContentType("text/html;charset=utf-8");
            out = PAGE;
        } else if ("GET".equals(req.getMethod()) && path.startsWith("/api/activeClassSettingsInfo/")) {
            resp.setContentType("application/json");
            out = SETTINGS;
        } else if ("POST".equals(req.getMethod()) && path.startsWith("/api/updateAgentStatus/")) {
            resp.setContentType("application/json");
            out = "{}";
        } else {
            resp.setStatus(404);
            out = "Not found";
        }
        resp.getOutputStream().write(out.getBytes(StandardCharsets.UTF_8));
    }

    void listen() {
        byte[] buf = new byte[2048];
        while (!udp.isClosed()) {
            try {
                DatagramPacket p = new DatagramPacket(buf, buf.length);
                udp.receive(p);
                String hex = new String(buf, 0, p.getLength(), StandardCharsets.UTF_8).trim();
                Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
                c.init(Cipher.DECRYPT_MODE, secret, new IvParameterSpec(HexFormat.of().parseHex(hex.substring(0, 32))));
                String text = new String(c.doFinal(HexFormat.of().parseHex(hex.substring(32))), StandardCharsets.UTF_8);
                log("udp " + text);
                Matcher m = Pattern.compile("\\|CHLG\\|.*\\|([\\d.]+)([-+*])([\\d.]+)$").matcher(text);
                if (m.find()) {
                    double a = Double.parseDouble(m.group(1)), b = Double.parseDouble(m.group(3));
                    double r = m.group(2).equals("+") ? a + b : m.group(2).equals("-") ? a - b : a * b;
                    sendUdp("FARIS#|ANS|TEA|||Teacher|TEACHER-PC|teacher-1|Class101|true||" + (int) r, p.getAddress());
                }
            } catch (Exception e) {
                if (!udp.isClosed()) log("udp error " + e);
            }
        }
    }

    public static void main(String[] args) throws Exception {
        StandInTeacher t = new StandInTeacher();
        if (args.length > 0) t.port = Integer.parseInt(args[0]);
        t.start();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null) {
            String[] w = line.trim().split("\\s+", 3);
            try {
                if (w[0].equals("stop")) break;
                else if (w[0].equals("action") && w.length > 1) t.emitAction(w[1], new JSONObject(w.length > 2 ? w[2] : "{}"));
                else if (w[0].equals("udp") && w.length > 1 && w[1].startsWith("FARIS#")) t.sendUdp(line.trim().substring(3).trim());
                else if (w[0].equals("udp") && w.length > 1 && w[1].equals("START")) t.sendUdp("FARIS#|START|TEA||" + (w.length > 2 ? w[2] : t.port));
                else if (w[0].equals("udp") && w.length > 1) t.sendUdp("FARIS#|" + w[1] + "|TEA" + (w.length > 2 ? "|" + String.join("|", w[2].split("\\s+")) : ""));
                else if (!w[0].isEmpty()) System.out.println("[teacher] commands: action <name> [json] | udp START [port] | udp <TYPE> [fields...] | udp FARIS#|... | stop");
            } catch (Exception e) {
                System.out.println("[teacher] " + e);
            }
        }
        if (line == null) t.stopped.await();
        t.stop();
    }
}
