package br.gov.garlatro.idestudantil.service.response.idestudantil;

import java.util.List;

/**
 * Reply of the auth calls and of the selfie upload: a text in data (a URL or a token), or the
 * server's messages in errors.
 */
public class ReturnData {
    public String data;
    public List<String> errors;

    public String getData() {
        return data;
    }

    public List<String> getErrors() {
        return errors;
    }
}
