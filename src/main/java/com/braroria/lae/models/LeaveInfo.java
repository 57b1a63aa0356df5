/*
 * Holds a leave entry for one card holder in a unit, with the date kept as text.
 */
package com.braroria.lae.models;

public class LeaveInfo {
    public String  companyId    = "";
    public String  cardId       = "";
    public String  name         = "";
    public String  date         = "";
}
