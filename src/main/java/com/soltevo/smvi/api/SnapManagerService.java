package com.soltevo.smvi.api;

import javax.jws.WebService;

/**
 * JAX-WS interface of the snap manager service; ServiceClient builds its proxy.
 */
@WebService
public interface SnapManagerService {
}
