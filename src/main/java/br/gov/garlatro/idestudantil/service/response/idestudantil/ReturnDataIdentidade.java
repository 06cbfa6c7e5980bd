package br.gov.garlatro.idestudantil.service.response.idestudantil;

import java.util.List;

/**
 * Reply of the identity lookup: the identity in data, or the server's messages in errors.
 */
public class ReturnDataIdentidade {
    public ReturnIdentidade data;
    public List<String> errors;

    public ReturnIdentidade getData() {
        return data;
    }

    public List<String> getErrors() {
        return errors;
    }
}
