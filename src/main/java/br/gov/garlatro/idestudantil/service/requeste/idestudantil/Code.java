/*
 * Request body holding a single code string in a public field.
 */
package br.gov.garlatro.idestudantil.service.requeste.idestudantil;

public class Code {

    public String code;
}
