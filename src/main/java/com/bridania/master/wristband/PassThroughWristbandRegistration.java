/*
 * Registers a wristband by sending the base class's JSON payload unchanged. It keeps the base
 * class's rules for reading the response message and deciding success, and marks all three hooks
 * final so no subclass can alter them.
 */
package com.bridania.master.wristband;

import org.json.JSONObject;

public final class PassThroughWristbandRegistration extends WristbandRegistration{

    public PassThroughWristbandRegistration( String wristbandId, String firstName, String lastName, String email, String phone) {
        super(wristbandId, firstName, lastName, email, phone);
    }

    @Override
    protected final JSONObject finalizePayload( JSONObject jsonObject) {
        // Returns the same object it was given, so the request body holds exactly the six fields
        // that toJson filled in.
        return jsonObject;
    }

    @Override
    protected final String getResponseMessage(JSONObject jsonObject) {
        return super.getResponseMessage(jsonObject);
    }

    @Override
    protected final boolean isRegistrationSuccessful(JSONObject jsonObject) {
        return super.isRegistrationSuccessful(jsonObject);
    }
}
