/*
 * Supplies the "type" value that ConfigFetcher sends in its config request.
 */
package com.torvozo.netlibrary;

public interface ConfigTypeProvider {
    public String getType();
}
