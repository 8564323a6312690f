/*
 * Reads the type id and the new-family permission from a nested JSON object, and both keys are
 * required. AppSession.clientTypeId returns this id when no family member is selected.
 */
package model;

import org.json.JSONException;
import org.json.JSONObject;

/** A client's type, and whether it may add family members. */
public class ClientType {
    private int id;
    private boolean allowsNewFamily;

    public void fromJson(JSONObject json) throws JSONException {
        id = json.getInt("idTipoDeCliente");
        allowsNewFamily = json.getBoolean("permitirNuevoFamiliar");
    }

    public int getId() {
        return id;
    }

    public boolean allowsNewFamily() {
        return allowsNewFamily;
    }
}
