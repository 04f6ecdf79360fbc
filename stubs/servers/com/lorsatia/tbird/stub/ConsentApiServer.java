// Stand-in for the TweetyBird consent API server: POST /2018-05-01/consent_status over HTTPS,
// with a certificate for localhost made at start. Needs org.json (android-all) on the class path.
package com.lorsatia.tbird.stub;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.SSLSocketFactory;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;

import org.json.JSONObject;

public final class ConsentApiServer {
    public static final String PATH = "/2018-05-01/consent_status";

    private final MockWebServer server = new MockWebServer();
    private final HeldCertificate certificate = new HeldCertificate.Builder()
            .commonName("localhost").addSubjectAlternativeName("localhost").addSubjectAlternativeName("127.0.0.1").build();
    private final List<RecordedRequest> requests = new CopyOnWriteArrayList<>();

    /** Starts on the given port (0 picks a free one), on localhost. */
    public void start(int port) throws IOException {
        HandshakeCertificates serverCertificates = new HandshakeCertificates.Builder().heldCertificate(certificate).build();
        server.useHttps(serverCertificates.sslSocketFactory(), false);
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String body = request.getBody().clone().readUtf8();
                requests.add(request);
                System.out.println(request.getRequestLine() + "\n" + request.getHeaders() + "\n" + body);
                int code = "POST".equals(request.getMethod()) && PATH.equals(request.getPath()) && isConsentBody(body) ? 200 : 400;
                System.out.println("-> " + code);
                return new MockResponse().setResponseCode(code);
            }
        });
        server.start(port);
    }

    // {did, country, consent: {app, intelligence}}: strings and booleans, nothing else.
    static boolean isConsentBody(String body) {
        try {
            JSONObject json = new JSONObject(body);
            JSONObject consent = json.getJSONObject("consent");
            return json.length() == 3 && json.get("did") instanceof String && json.get("country") instanceof String
                    && consent.length() == 2 && consent.get("app") instanceof Boolean && consent.get("intelligence") instanceof Boolean;
        } catch (Exception e) {
            return false;
        }
    }

    public int getPort() {
        return server.getPort();
    }

    /** What a client must trust: the server's self-signed (root) certificate. */
    public HandshakeCertificates clientCertificates() {
        return new HandshakeCertificates.Builder().addTrustedCertificate(certificate.certificate()).build();
    }

    public SSLSocketFactory clientSocketFactory() {
        return clientCertificates().sslSocketFactory();
    }

    public String rootCertificatePem() {
        return certificate.certificatePem();
    }

    /** Every request received so far, in order. */
    public List<RecordedRequest> requests() {
        return requests;
    }

    public void shutdown() throws IOException {
        server.shutdown();
    }

    /** Arguments: port, and the file to write the root certificate PEM to. */
    public static void main(String[] args) throws Exception {
        ConsentApiServer server = new ConsentApiServer();
        server.start(Integer.parseInt(args[0]));
        Files.write(Paths.get(args[1]), server.rootCertificatePem().getBytes(StandardCharsets.US_ASCII));
        System.out.println("Consent API stand-in on https://localhost:" + server.getPort() + PATH + ", certificate in " + args[1]);
        Thread.currentThread().join();
    }
}
