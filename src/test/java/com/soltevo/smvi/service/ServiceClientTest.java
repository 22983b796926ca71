/*
 * Tests the CXF proxies that ServiceClient builds. Each proxy's address must be filled from the
 * given host and the configured or given port. Only the snap manager proxy may add a WS-Security
 * header, and its conduit must carry TLS parameters only while https is on. The helpers read these
 * facts from each proxy's CXF client. The last test sends real one-way calls to a local HTTP
 * server and inspects the SOAP bodies it receives.
 */
package com.soltevo.smvi.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.soltevo.common.util.ConfigBundle;
import com.soltevo.smvi.TestKeys;
import com.soltevo.smvi.security.ClientPasswordHandler;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.jws.Oneway;
import javax.jws.WebService;

import org.apache.cxf.frontend.ClientProxy;
import org.apache.cxf.transport.http.HTTPConduit;
import org.apache.cxf.ws.security.wss4j.WSS4JOutInterceptor;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ServiceClientTest {
    @ClassRule
    public static final TemporaryFolder FOLDER = new TemporaryFolder();

    /** A service of the test's own. */
    @WebService
    public interface Ping {
        /**
         * One-way, so the proxy expects no SOAP reply, and the bare 202 from the local server is
         * enough.
         */
        @Oneway
        void ping(String text);
    }

    private static String address(Object proxy) {
        return ClientProxy.getClient(proxy).getEndpoint().getEndpointInfo().getAddress();
    }

    /**
     * A WSS4JOutInterceptor among the out-interceptors is what adds the username token header.
     */
    private static boolean secured(Object proxy) {
        return ClientProxy.getClient(proxy).getOutInterceptors().stream()
                .anyMatch(interceptor -> interceptor instanceof WSS4JOutInterceptor);
    }

    private static HTTPConduit conduit(Object proxy) {
        return (HTTPConduit) ClientProxy.getClient(proxy).getConduit();
    }

    @Test
    public void snapManagerServiceIsSecuredOnTheConfiguredOrGivenPort() throws Exception {
        ConfigBundle config = new ConfigBundle();
        // Set as text; SERVICE_PORT converts it with Integer.valueOf, so 9443 replaces the default
        // port of 8144.
        config.setProperty("smvi.service.port", "9443");
        Object proxy = ServiceClient.getSnapManagerService(config, "HOST", "user", "pw");
        assertEquals("https://HOST:9443/smvi/services/SnapManagerService", address(proxy));
        assertTrue(secured(proxy));
        // The https setting is still unset here, so its default of true applies.
        assertEquals("TLS", conduit(proxy).getTlsClientParameters().getSecureSocketProtocol());

        config.setProperty("smvi.service.https", "false");
        Locale locale = Locale.getDefault();
        // The default locale is pinned for the call and restored afterwards, so the port's
        // rendering doesn't depend on the machine; the address must show 18144 without grouping.
        Locale.setDefault(Locale.US);
        try {
            proxy = ServiceClient.getSnapManagerService(config, "HOST", 18144, "user", "pw");
        } finally {
            Locale.setDefault(locale);
        }
        assertTrue(address(proxy), address(proxy).contains(":18144/"));
        // With https set to false, the conduit gets no TLS client parameters.
        assertNull(conduit(proxy).getTlsClientParameters());
    }

    @Test
    public void versionAndInternalServicesCarryNoToken() {
        ConfigBundle config = new ConfigBundle();
        config.setProperty("smvi.service.port", "9443");
        Object version = ServiceClient.getVersionService(config, "HOST");
        assertEquals("https://HOST:9443/smvi/services/VersionService", address(version));
        assertFalse(secured(version));

        // Only the port is taken from the settings; the host is always localhost.
        Object internal = ServiceClient.getInteralHyperVisorStorageService(config);
        assertEquals("https://localhost:9443/smvi/services/InternalHyperVisorStorageService", address(internal));
        assertFalse(secured(internal));
    }

    @Test
    public void anyServiceSendsTheEncryptedTokenOnlyWithAHandler() throws Exception {
        BlockingQueue<String> bodies = new LinkedBlockingQueue<>();
        // Port 0 lets the system pick a free port, read back below to build the URL. Each request
        // body is queued and answered with 202 and no body.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            bodies.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            exchange.sendResponseHeaders(202, -1);
            exchange.close();
        });
        server.start();
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/ping";
            ClientPasswordHandler handler = new ClientPasswordHandler("sécret", TestKeys.config(FOLDER));
            ((Ping) ServiceClient.instantiateServiceProxy(url, false, Ping.class, "user", handler)).ping("hi");
            // Waits up to ten seconds for the server thread to queue the body.
            String body = bodies.poll(10, TimeUnit.SECONDS);
            // Captures the text of the PasswordText element, which decrypt then requires to be 512
            // hex characters.
            Matcher password = Pattern.compile("<wsse:Password Type=\"[^\"]*#PasswordText\">([^<]*)<")
                    .matcher(body);
            assertTrue(body, password.find() && body.contains("<wsse:Username>user</wsse:Username>"));
            assertEquals("sécret", TestKeys.decrypt(password.group(1)));

            ((Ping) ServiceClient.instantiateServiceProxy(url, false, Ping.class, null, null)).ping("hi");
            body = bodies.poll(10, TimeUnit.SECONDS);
            // With no user and no handler, the request body must still carry the call but no
            // security header.
            assertTrue(body, body.contains("ping") && !body.contains("Security"));
        } finally {
            // Stopping with no delay frees the port even if an assertion failed.
            server.stop(0);
        }
    }
}
