/*
 * Wraps a list of error strings and a ReturnVersao payload in public fields.
 */
package br.gov.garlatro.idestudantil.service.response.idestudantil;

import java.util.List;

public class RespVersao {
    public List<String> errors;
    public ReturnVersao data;
}
