package br.gov.garlatro.idestudantil.util;

/**
 * Validação do CPF pelos seus dois dígitos verificadores.
 */
public class UtilCpf {

    /**
     * True for 11 digits, not all the same, whose last two are the check digits of the first nine.
     */
    public static boolean isCPF(String cpf) {
        if (cpf == null || !cpf.matches("\\d{11}") || cpf.chars().distinct().count() == 1) {
            return false;
        }
        return digito(cpf, 9) == cpf.charAt(9) - '0' && digito(cpf, 10) == cpf.charAt(10) - '0';
    }

    private static int digito(String cpf, int tamanho) {
        int soma = 0;
        for (int i = 0; i < tamanho; i++) {
            soma += (cpf.charAt(i) - '0') * (tamanho + 1 - i);
        }
        int resto = 11 - soma % 11;
        return resto > 9 ? 0 : resto;
    }
}
