/*
 * Public mutable fields only, with no checks, copies or behaviour.
 */
package model;

/** One member of the signed-in client's family. */
public class FamilyMember {
    public int id;
    public int clientTypeId;
    public String name;
    public boolean isFamilyHead;
}
