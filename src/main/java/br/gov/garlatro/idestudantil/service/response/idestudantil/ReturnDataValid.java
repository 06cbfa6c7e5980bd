/*
 * Pairs a list of error strings with a boolean data result as public fields.
 */
package br.gov.garlatro.idestudantil.service.response.idestudantil;

import java.util.List;

public class ReturnDataValid {
    public List<String> errors;
    public boolean data;
}
