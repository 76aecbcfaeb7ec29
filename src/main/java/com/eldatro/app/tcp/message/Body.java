/*
 * Message body listing an entity ID, a client type and TLV parameters, which callers fill one TLV
 * at a time through a chainable add.
 */
package com.eldatro.app.tcp.message;

import java.util.ArrayList;
import java.util.List;

public class Body {
    private int entityID;
    private int clientType;
    private List<TLV> parameters;

    public int getEntityID() {
        return entityID;
    }

    public void setEntityID(int entityID) {
        this.entityID = entityID;
    }

    public int getClientType() {
        return clientType;
    }

    public void setClientType(int clientType) {
        this.clientType = clientType;
    }

    public List<TLV> getParameters() {
        return parameters;
    }

    public void setParameters(List<TLV> parameters) {
        this.parameters = parameters;
    }

    /**
     * Creates the list on first use and returns this, so body.add(a).add(b) gives [a, b]; after
     * setParameters it appends to the list the caller passed in.
     */
    public Body add(TLV tlv) {
        if (parameters == null) {
            parameters = new ArrayList<TLV>();
        }
        parameters.add(tlv);
        return this;
    }
}
