// Stand-in for the Lantarex support appliance (support.examplecorp.example:443), a server that commands
// other machines: a TLS server on 127.0.0.1 that starts sessions for the SDK, sends prompts and ends sessions.
package com.examplecorp.support;

import com.lantarex.android.session.InputButtons.Endpoint;
import com.lantarex.android.session.Message;
import com.lantarex.android.util.SortedStringMap;
import com.lantarex.android.util.StringMapCodec;
import com.lantarex.android.wire.CompactOutput;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.TrustManagerFactory;

/**
 * Speaks the SDK's side of the wire: the "NS01" greeting, the start request that hands out a session
 * key, the session handshake, then thin protocol messages. Its certificate is made by keytool on start.
 */
public class SupportAppliance implements Closeable {
    private static final String CREATE_SESSION = "ingredi general create gateway session";
    private static final char[] PASSWORD = "appliance".toCharArray();

    private final KeyStore keyStore;
    private final SSLServerSocket server;
    private final Set<String> sessionKeys = ConcurrentHashMap.newKeySet();
    private final LinkedBlockingQueue<Message> received = new LinkedBlockingQueue<Message>();
    private final AtomicInteger requestIds = new AtomicInteger();
    private volatile DataOutputStream session;

    public SupportAppliance() throws IOException, GeneralSecurityException, InterruptedException {
        File file = File.createTempFile("appliance", ".p12");
        file.delete();
        String keytool = new File(System.getProperty("java.home"), "bin/keytool").getPath();
        Process process = new ProcessBuilder(keytool, "-genkeypair", "-alias", "appliance", "-keyalg", "EC",
                "-dname", "CN=127.0.0.1", "-ext", "san=ip:127.0.0.1", "-validity", "2", "-storetype", "PKCS12",
                "-keystore", file.getPath(), "-storepass", new String(PASSWORD)).inheritIO().start();
        if (process.waitFor() != 0) {
            throw new IOException("keytool failed");
        }
        keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(file)) {
            keyStore.load(in, PASSWORD);
        }
        file.delete();
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, PASSWORD);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keys.getKeyManagers(), null, null);
        server = (SSLServerSocket) context.getServerSocketFactory().createServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
        start(this::accept, "SupportAppliance");
    }

    public int getPort() {
        return server.getLocalPort();
    }

    /**
     * A client context that trusts this appliance's certificate.
     */
    public SSLContext clientContext() throws GeneralSecurityException {
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init(keyStore);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(null, trust.getTrustManagers(), null);
        return context;
    }

    /**
     * Shows a prompt on the client; its answer comes back as a reply with the returned request id.
     */
    public int sendPrompt(String text, int timeoutSeconds, List<String> buttons) throws IOException {
        CompactOutput output = new CompactOutput();
        output.writeString(text);
        output.writeVarInt(timeoutSeconds);
        output.write(buttons.size());
        for (String button : buttons) {
            output.writeString(button);
        }
        int requestId = requestIds.incrementAndGet();
        send(new Message(Endpoint.thinControlShowPrompt, requestId, output.toByteArray()));
        return requestId;
    }

    public void endSession(String reason) throws IOException {
        send(new Message(Endpoint.thinControlEnd, 0, reason.getBytes(StandardCharsets.UTF_8)));
    }

    /**
     * @return the next message of the endpoint the client sent, or null after the timeout
     */
    public Message awaitMessage(Endpoint endpoint, long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        Message message;
        do {
            message = received.poll(Math.max(0, end - System.currentTimeMillis()), TimeUnit.MILLISECONDS);
        } while (message != null && message.getEndpoint() != endpoint);
        return message;
    }

    @Override
    public void close() throws IOException {
        server.close();
    }

    private void send(Message message) throws IOException {
        DataOutputStream output = session;
        if (output == null) {
            throw new IOException("No session is connected.");
        }
        synchronized (output) {
            message.write(output);
        }
    }

    private void accept() {
        try {
            while (true) {
                Socket socket = server.accept();
                start(() -> serve(socket), "SupportApplianceConnection");
            }
        } catch (IOException e) {
            // closed
        }
    }

    private void serve(Socket socket) {
        try (Socket s = socket) {
            DataInputStream input = new DataInputStream(s.getInputStream());
            DataOutputStream output = new DataOutputStream(s.getOutputStream());
            // "GET /ns HTTP/1.1", an empty line, "NS01", then the company and the start method
            readLine(input);
            readLine(input);
            input.readFully(new byte[4]);
            readLine(input);
            String method = readLine(input);
            write(output, "0 ok\n");
            if (CREATE_SESSION.equals(method)) {
                startSession(input, output);
            } else {
                runSession(input, output);
            }
        } catch (IOException e) {
            // the client closed the connection
        }
    }

    /**
     * Answers a start request (one serialized map) with status "0" and a new session key.
     */
    private void startSession(DataInputStream input, DataOutputStream output) throws IOException {
        readLine(input);
        SortedStringMap reply = new SortedStringMap();
        String key = UUID.randomUUID().toString();
        sessionKeys.add(key);
        reply.put("gskey", key);
        write(output, "0\n" + StringMapCodec.serialize(reply) + "\n");
    }

    /**
     * The handshake (server version 2; client version, note, locale, 0 and the key), then messages.
     */
    private void runSession(DataInputStream input, DataOutputStream output) throws IOException {
        write(output, "2\n");
        for (int i = 0; i < 4; i++) {
            readLine(input);
        }
        String key = readLine(input);
        if (!sessionKeys.remove(key)) {
            write(output, "1 unknown session key\n");
            return;
        }
        write(output, "0 ok\n" + key + "\n");
        session = output;
        while (true) {
            Message message = Message.read(input);
            if (message.getEndpoint() == Endpoint.thinControlEnd) {
                send(new Message(Endpoint.thinControlEnd, 0, message.getPayload()));
            }
            received.add(message);
        }
    }

    private static String readLine(DataInputStream input) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int c = input.read(); c != '\n'; c = input.read()) {
            if (c < 0) {
                throw new IOException("Connection closed.");
            }
            if (c != '\r') {
                line.write(c);
            }
        }
        return line.toString("UTF-8");
    }

    private static void write(DataOutputStream output, String text) throws IOException {
        output.write(text.getBytes(StandardCharsets.UTF_8));
        output.flush();
    }

    private static void start(Runnable runnable, String name) {
        Thread thread = new Thread(runnable, name);
        thread.setDaemon(true);
        thread.start();
    }
}
