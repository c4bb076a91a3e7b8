package com.evdanor.service.largeobject;

import org.springframework.stereotype.Component;

/**
 * 
 * Lets store large responses in gridgain for a configurable retention period, then find something better (maybe disk store or cold store)
 *
 */
@Component
class LargeObjectExpiryPolicy {

}
