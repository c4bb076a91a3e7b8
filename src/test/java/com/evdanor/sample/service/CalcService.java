/*
 * Declares a one-method service interface at version 1.0 whose annotation selects the TRY client
 * type.
 */
package com.evdanor.sample.service;

import com.evdanor.service.EvdanorService;
import com.evdanor.service.annotation.PHClientType;
import com.evdanor.service.annotation.PHService;

@PHService(major = 1, minor = 0, type = PHClientType.TRY)
public interface CalcService extends EvdanorService {
    Integer add(int a, int b);
}
