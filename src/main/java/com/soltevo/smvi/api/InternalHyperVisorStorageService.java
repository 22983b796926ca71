package com.soltevo.smvi.api;

import javax.jws.WebService;

/**
 * JAX-WS interface of the internal hypervisor storage service; ServiceClient builds its proxy.
 */
@WebService
public interface InternalHyperVisorStorageService {
}
