package com.soltevo.smvi.service;

import com.soltevo.common.logging.NALogger;
import com.soltevo.common.util.ConfigBundle;
import com.soltevo.smvi.api.InternalHyperVisorStorageService;
import com.soltevo.smvi.api.SnapManagerService;
import com.soltevo.smvi.api.VersionService;
import com.soltevo.smvi.common.CommonConstants;
import com.soltevo.smvi.security.ClientPasswordHandler;

import java.text.DecimalFormat;
import java.text.MessageFormat;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Map;

import javax.security.auth.callback.CallbackHandler;

import org.apache.cxf.configuration.jsse.TLSClientParameters;
import org.apache.cxf.endpoint.Client;
import org.apache.cxf.frontend.ClientProxy;
import org.apache.cxf.jaxws.JaxWsProxyFactoryBean;
import org.apache.cxf.transport.http.HTTPConduit;
import org.apache.cxf.ws.security.wss4j.WSS4JOutInterceptor;
import org.apache.wss4j.dom.WSConstants;
import org.apache.wss4j.dom.handler.WSHandlerConstants;

/**
 * Static factory class that returns service proxies for each of the services in
 * the smvi package.
 */
public final class ServiceClient {
    private static final NALogger LOGGER = NALogger
            .getLogger(ServiceClient.class);

    /**
     * Default constructor.
     */
    protected ServiceClient() {
    }

    /**
     * Returns a snap manager service by looking up the port from the
     * configuration information.
     * 
     * @param config ConfigBundle: information regarding access for this
     *            service.
     * @param hostname String: hostname of the server to connect
     * @param username String: username for authentication against the service
     * @param password String: password for authentication against the service
     * @return a proxy for the snap manager service.
     */
    public static SnapManagerService getSnapManagerService(ConfigBundle config,
            String hostname, String username, String password) {
        // The port comes from the configuration here; the other overload lets callers choose it.
        int port = CommonConstants.SERVICE_PORT.lookup(config);
        return getSnapManagerService(config, hostname, port, username, password);
    }

    /**
     * Returns a snap manager service on the given port.
     * 
     * @param config ConfigBundle: information regarding access for this
     *            service.
     * @param hostname String: hostname of the server to connect
     * @param port int: port for the service
     * @param username String: username for authentication against the service
     * @param password String: password for authentication against the service
     * @return a proxy for the snap manager service.
     */
    public static SnapManagerService getSnapManagerService(ConfigBundle config,
            String hostname, int port, String username, String password) {
        String url = CommonConstants.SERVICE_URL.lookup(config);
        Boolean isHttps = CommonConstants.HTTPS_SUPPORT.lookup(config);
        // Formatting the port to a plain digit string first keeps MessageFormat from grouping it.
        // In a locale that groups digits, 8144 would otherwise appear as "8,144" in the URL.
        NumberFormat formatter = new DecimalFormat("#");
        // The URL pattern takes {0} as the host and {1} as the port.
        Object[] args = { hostname, formatter.format(port) };
        LOGGER.debug("ServiceClient:getSnapManagerService is called:**** ");
        LOGGER.internal("ServiceClient:getSnapManagerService is called :**** ");

        // The handler keeps the password and encrypts it each time an outgoing request's token is
        // built, not here.
        ClientPasswordHandler handler = new ClientPasswordHandler(password,
                config);
        LOGGER.debug("ServiceClient:getSnapManagerService is called password:**** ");
        LOGGER.internal("ServiceClient:getSnapManagerService is called password:**** ");
        url = MessageFormat.format(url, args);
        return (SnapManagerService) instantiateServiceProxy(url, isHttps,
                SnapManagerService.class, username, handler);
    }

    /**
     * Get the version service.
     * 
     * @param config ConfigBundle: information regarding access for this
     *            service.
     * @param hostname String: hostname of the server to connect
     * @return a proxy for the version service.
     */
    public static VersionService getVersionService(ConfigBundle config,
            String hostname) {
        int port = CommonConstants.SERVICE_PORT.lookup(config);
        String url = CommonConstants.VERSION_SERVICE_URL.lookup(config);
        Boolean isHttps = CommonConstants.HTTPS_SUPPORT.lookup(config);
        NumberFormat formatter = new DecimalFormat("#");
        Object[] args = { hostname, formatter.format(port) };
        url = MessageFormat.format(url, args);
        // With no handler, the version service is called without a username token.
        return (VersionService) instantiateServiceProxy(url, isHttps,
                VersionService.class, null, null);
    }

    /**
     * Retrieve the internal hypervisor storage service.
     * 
     * @param config ConfigBundle: information regarding access for this
     *            service.
     * @return a proxy for the internal hypervisor storage service.
     */
    public static InternalHyperVisorStorageService getInteralHyperVisorStorageService(
            ConfigBundle config) {
        int port = CommonConstants.SERVICE_PORT.lookup(config);
        String url = CommonConstants.INTERNAL_HVSS_SERVICE_URL.lookup(config);
        Boolean isHttps = CommonConstants.HTTPS_SUPPORT.lookup(config);
        NumberFormat formatter = new DecimalFormat("#");
        // This URL pattern takes only the port, as {0}. No hostname is substituted, and no
        // username token is sent.
        Object[] args = { formatter.format(port) };
        url = MessageFormat.format(url, args);
        return (InternalHyperVisorStorageService) instantiateServiceProxy(
                url, isHttps, InternalHyperVisorStorageService.class, null,
                null);
    }

    /**
     * Returns a proxy for an arbitrary service.
     * 
     * @param url String: service address.
     * @param isHttps boolean: if true, HTTPS support for the transport will be
     *            set up.
     * @param serviceClass Class: interface definition for the service. The
     *            interface must include the JAX-WS annotations.
     * @param username String: username used for authenticating against the
     *            service.
     * @param handler CallbackHandler: supplies the password for the username
     *            token; may be null.
     * @return a service implementation for the specified interface.
     */
    public static Object instantiateServiceProxy(String url, boolean isHttps,
            Class serviceClass, String username, CallbackHandler handler) {
        // Only the username is logged; the password stays inside the handler.
        LOGGER.internal("Instantiating service url '%s' for class '%s' using user '%s'",
                new Object[] { url, serviceClass.getName(), username });
        JaxWsProxyFactoryBean proxyFactory = new JaxWsProxyFactoryBean();
        proxyFactory.setServiceClass(serviceClass);
        proxyFactory.setAddress(url);

        /*
         * if the handler is null, then assume that a username token does not
         * need to be generated.
         */
        if (null != handler) {
            // These keys are WSS4J configuration names; the interceptor reads them when each
            // outgoing message is secured.
            Map<String, Object> props = new HashMap<String, Object>();
            props.put(WSHandlerConstants.ACTION, WSHandlerConstants.USERNAME_TOKEN);
            LOGGER.debug("ServiceClient:instantiateServiceProxy is WSHandlerConstants.ACTION:**** "
                    + WSHandlerConstants.ACTION);
            LOGGER.internal("ServiceClient:instantiateServiceProxy WSHandlerConstants.USERNAME_TOKEN:**** "
                    + WSHandlerConstants.USERNAME_TOKEN);

            props.put(WSHandlerConstants.USER, username);
            LOGGER.debug("ServiceClient:instantiateServiceProxy WSHandlerConstants.USER:**** "
                    + WSHandlerConstants.USER);
            LOGGER.internal("ServiceClient:instantiateServiceProxy username:**** "
                    + username);

            // PasswordText puts whatever the handler sets into the token verbatim. With
            // ClientPasswordHandler that is the hex ciphertext, so the server has to decrypt it
            // rather than check a digest.
            props.put(WSHandlerConstants.PASSWORD_TYPE, WSConstants.PW_TEXT);
            LOGGER.debug("ServiceClient:instantiateServiceProxy is called password:**** "
                    + WSConstants.PW_TEXT);
            LOGGER.internal("ServiceClient:instantiateServiceProxy is called password:**** "
                    + WSConstants.PW_TEXT);

            props.put(WSHandlerConstants.PW_CALLBACK_REF, handler);
            // Concatenation calls the handler's toString(), which must keep the password masked.
            LOGGER.internal("ServiceClient:handler:**** " + handler);

            WSS4JOutInterceptor wss4jOutHandler = new WSS4JOutInterceptor(props);
            // The interceptor goes on the factory before create(), so the proxy it builds secures
            // every request.
            proxyFactory.getOutInterceptors().add(wss4jOutHandler);
        }

        Object service = proxyFactory.create();

        if (isHttps) {
            // TLS settings can only be applied after create(), because the conduit belongs to the
            // client behind the created proxy.
            Client client = ClientProxy.getClient(service);

            HTTPConduit conduit = (HTTPConduit) client.getConduit();
            TLSClientParameters tlsClientParameters = new TLSClientParameters();
            // Only the protocol is set; the other TLS client parameters stay at their defaults.
            tlsClientParameters.setSecureSocketProtocol("TLS");
            conduit.setTlsClientParameters(tlsClientParameters);
        }

        return service;
    }
}
