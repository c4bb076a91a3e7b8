/*
 * Implements VersionedService by putting "v2" in every reply; for example, echoRouted("east", "b")
 * returns "east v2 b".
 */
package com.evdanor.sample.service;

import com.evdanor.service.PHServiceInvoker;

public class VersionedServiceImpl implements VersionedService {

    @Override
    public String echo(String value) {
        return "v2 " + value;
    }

    @Override
    public String echoRouted(String key, String value) {
        return key + " v2 " + value;
    }

    @Override
    public void setServiceInvoker(PHServiceInvoker serviceInvoker) {
    }
}
