package com.evdanor.service.routingkey;

import java.util.List;

/**
 *Denotes that the class implements functions that allows routing of RPC requests based on a set of routing keys.
 */
public interface PHRoutingKeyResolver {

	/**
	 * A list of all routing keys which are allowed to be treated intended for a particular service.
	 * 
	 * @return a list of routing keys.
	 */
    public List<String> getRoutingKeys();
    
    /**
     * name of the exchange to get the messages from.
     * @return name of the exchange from which the messages must be received.
     */
    public String exchangeName();
}
