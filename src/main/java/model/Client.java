/*
 * Parses the sign-in result into an id, first and last names, and a nested ClientType. AppSession
 * falls back to this id and client type when no family member is selected.
 */
package model;

import org.json.JSONException;
import org.json.JSONObject;

/** The signed-in client, from the sign-in reply. */
public class Client {
    private int id;
    private String firstName;
    private String lastName;
    private ClientType clientType;

    public void fromJson(JSONObject json) throws JSONException {
        id = json.getInt("idPersona");
        firstName = json.getString("nombre");
        lastName = json.getString("apellidos");
        // A new ClientType is built on every fromJson call, so parsing again never keeps an older
        // type.
        clientType = new ClientType();
        clientType.fromJson(json.getJSONObject("tipoDeCliente"));
    }

    public int getId() {
        return id;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public ClientType getClientType() {
        return clientType;
    }
}
