package com.evdanor.service.domain;

/**
 * Empty for now; the comments below record open questions about binding queues by name, version
 * and routing key.
 */
public class ServiceQueue {
	
	//TODO if a consumer is bound to a specific exchange or routing key, this may be different on the queue, we can use a different exchange to the routing key.
	
	//TODO does this map 1 to 1 with mapping names. If not this will have to be unmapped for the name
	
	//TODO if a evdanor class we listen for X+ else X to X (X is the version, this has to be a evdanor class. We may have to version bespoke names, I will go with this assuming)
	// QUEUE NAME min X and max X AND TYPE QUEUE
	//TODO we need to check default, somehow the queue needs to be bound on routing key match. A number of things could be bound to the same routing keys
	// ie methodstats, hash and analytics could wish to consume the same stats message, if we rigidly bind based on interface name to queue (that version 1
	// only wants) then rules are broken based on name.
	//TODO lambdas in the interface are rubbish.
	
}
