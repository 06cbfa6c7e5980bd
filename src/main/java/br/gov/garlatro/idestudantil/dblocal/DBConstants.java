/*
 * Names the local SQLite database and its idestudantil, vinculo and token tables as shared
 * constants.
 */
package br.gov.garlatro.idestudantil.dblocal;

public class DBConstants {
    //nome da tabela no banco sqlite local;
    public static final String TABLE_NAME_IDESTUDANTIL = "idestudantil";
    public static final String TABLE_NAME_VINCULO     = "vinculo";
    public static final String TABLE_NAME_TOKEN       = "token";
    public static final String DBNAME                 = "idestudantil";
}
