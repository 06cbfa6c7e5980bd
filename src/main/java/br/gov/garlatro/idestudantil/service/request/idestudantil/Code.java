/*
 * Holds a code string, a push_id and a plataforma as public mutable fields, with no logic.
 */
package br.gov.garlatro.idestudantil.service.request.idestudantil;

public class Code {
    public String code;
    public String push_id;
    public String plataforma;
}
