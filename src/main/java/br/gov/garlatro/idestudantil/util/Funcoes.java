/*
 * Static helpers for year differences, date parsing and formatting, CPF and CNPJ text, password
 * strength, connectivity, image conversion and scaling, Gson JSON and a device metadata string.
 * There are no static fields, so the methods share no state and can be called in any order. Some
 * build on others: ValidaCNPJ on unmask, dataExtenso on mesExtenso, and getMetaData on
 * getDeviceName and dataString. Methods taking a Context or Activity use system services or show
 * UI, so they need a live Android context.
 */
package br.gov.garlatro.idestudantil.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.Base64;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.app.AlertDialog;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.ByteArrayOutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import static java.util.Calendar.DATE;
import static java.util.Calendar.MONTH;
import static java.util.Calendar.YEAR;

public class Funcoes {
    /**
     * Counts whole years: the year difference drops by one when last falls earlier in its year
     * than first, compared by month and then by day of month. A first date on the 10th and a last
     * date on the 9th of the same month 20 years later give 19; last before first gives a negative
     * count.
     */
    public static int getDiffYears(Date first, Date last) {
        Calendar a = getCalendar(first);
        Calendar b = getCalendar(last);
        int diff = b.get(YEAR) - a.get(YEAR);
        if (a.get(MONTH) > b.get(MONTH) ||
            (a.get(MONTH) == b.get(MONTH) && a.get(DATE) > b.get(DATE))) {
            diff--;
        }
        return diff;
    }

    public static Calendar getCalendar(Date date) {
        Calendar cal = Calendar.getInstance(Locale.US);
        cal.setTime(date);
        return cal;
    }

    public static Drawable whiteDrawable(Context context, int resource) {
        // newDrawable followed by mutate gives this drawable its own state, so the filter does not
        // tint other uses of the same resource. SRC_IN paints every visible pixel white and keeps
        // its alpha.
        final Drawable drawable = context.getResources().getDrawable(resource).getConstantState().newDrawable();
        drawable.mutate().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
        return drawable;
    }

    /**
     * Removes every '.', '-', '/', '(' and ')' and keeps everything else, spaces and letters
     * included, so "1.2-3/(4)" becomes "1234"; a null value throws.
     */
    public static String unmask(String value) {
        return value.replaceAll("[.]", "").replaceAll("[-]", "").replaceAll("[/]", "").replaceAll("[(]", "").replaceAll("[)]", "");
    }

    /**
     * Parses in the default locale. On ParseException it prints the stack trace and returns the
     * current time, not null. SimpleDateFormat is lenient by default, so month 13 rolls into the
     * next year, and text after the parsed part is ignored.
     */
    public static Date stringData(String sData, String strFormat) {
        SimpleDateFormat formato = new SimpleDateFormat(strFormat);
        Date data = null;

        try {
            data = formato.parse(sData);
        } catch (ParseException e) {
            data = new Date();
            e.printStackTrace();
        }

        return data;
    }

    public static String dataString(Date data, String formato) {
        SimpleDateFormat dtf = new SimpleDateFormat(formato);
        return dtf.format(data);
    }

    public static Boolean isNullOrEmpty(String value)
    {
        return value == null || value.length() == 0;
    }

    /**
     * Null and strings made only of chars with code 32 or below give true; "" gives false, because
     * isWhitespace rejects length 0.
     */
    public static Boolean isNullOrWhitespace(String value)
    {
        return value == null || isWhitespace(value);
    }

    /**
     * Same two-ended scan as BitmapUtils.isWhitespace; a one-char string has its only char checked
     * twice, so "\t" gives true.
     */
    private static Boolean isWhitespace(String arg)
    {
        int len = arg.length();
        int st = 0;
        Boolean retorno = false;

        if (len > 0)
        {
            int limit = len/2;
            len-=1;

            for(int i = st; i <= limit; i++)
            {
                if (arg.charAt(i) > 32 || arg.charAt(len) > 32)
                {
                    return retorno;
                }

                len-=1;
            }
        }
        else
        {
            return retorno;
        }

        return true;
    }

    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        //Find the currently focused view, so we can grab the correct window token from it.
        View view = activity.getCurrentFocus();
        //If no view currently has focus, create a new one, just so we can grab a window token from it
        if (view == null) {
            view = new View(activity);
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Uses the androidx AlertDialog and adds no button; setCancelable(true) lets the user close it
     * with the back key.
     */
    public static void alerta(String titulo, String msg, Context context)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(titulo)
                .setMessage(msg)
                .setCancelable(true);

        builder.create().show();
    }

    public static Boolean ValidaCPF(String cpf)
    {
        return UtilCpf.isCPF(cpf);
    }

    /**
     * Checks both CNPJ check digits by the mod-11 rule after unmask strips punctuation. The first
     * 14 chars must be digits: a shorter string or a non-digit throws inside the try and gives
     * false, and chars after the 14th are ignored. A null cnpj throws from unmask, which runs
     * before the try.
     */
    public static Boolean ValidaCNPJ(String cnpj)
    {
        String ncnpj = Funcoes.unmask(cnpj);
        // The first sum uses the 12 weights from index 1 (5,4,3,2,9,8,7,6,5,4,3,2) over digits 0
        // to 11. The second uses all 13 weights over digits 0 to 12, so it includes the first
        // check digit as given.
        char[] peso2 = "6543298765432".toCharArray();
        int[] digito = new int[14];
        int[] totDig = new int[]{0,0};
        int[] resto = new int[]{0,0};
        Boolean[] digValido = new Boolean[]{false,false};

        int i =0;
        char[] cArray = ncnpj.toCharArray();
        try{
            for(i=0;i<14; i++){
                digito[i] = Integer.parseInt(String.valueOf(cArray[i]));

                if(i<=11)
                    totDig[0] = totDig[0] + digito[i] * Integer.parseInt(String.valueOf(peso2[i+1]));

                if(i<=12)
                    totDig[1] = totDig[1] + digito[i] * Integer.parseInt(String.valueOf(peso2[i]));
            }

            // A remainder of 0 or 1 requires check digit 0, otherwise 11 minus the remainder: a
            // sum of 113 leaves 3, so that digit must be 8.
            for(int j=0; j<2; j++){
                resto[j] = (totDig[j] % 11);
                if(resto[j] < 2){
                    digValido[j] = (digito[12+j] == 0);
                }
                else{
                    digValido[j] = (digito[12+j] == (11-resto[j]));
                }
            }
            return (digValido[0] && digValido[1]);
        }
        catch (Exception e){
            return false;
        }
    }

    public static String encodeToBase64(Bitmap image, Bitmap.CompressFormat compressFormat, int quality)
    {
        ByteArrayOutputStream byteArrayOS = new ByteArrayOutputStream();
        image.compress(compressFormat, quality, byteArrayOS);
        return Base64.encodeToString(byteArrayOS.toByteArray(), Base64.NO_WRAP);
    }

    public static Bitmap decodeBase64(String input)
    {
        // Returns null when the bytes are not an image.
        byte[] decodedBytes = Base64.decode(input, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);
    }

    /**
     * setCircular draws the bitmap clipped to a circle and overrides any corner radius.
     */
    public static RoundedBitmapDrawable rounded(Bitmap bm, Context con)
    {
        RoundedBitmapDrawable roundedBitmapDrawable = RoundedBitmapDrawableFactory.create(con.getResources(), bm);
        roundedBitmapDrawable.setCircular(true);
        return roundedBitmapDrawable;
    }

    public static Bitmap RotateBitmap(Bitmap source, float angle)
    {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

    /**
     * The longer side becomes tamanhoMaximo and the aspect ratio is kept: 4000x3000 with 800 gives
     * 800x600.
     */
    public static Bitmap redimensionarImagem(Bitmap bitmap, int tamanhoMaximo)
    {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int newWidth;
        int newHeight;
        if(height > width)
        {
            newWidth = (int) (tamanhoMaximo * (float)width / (float)height);
            newHeight = tamanhoMaximo;
        }
        else if (width > height)
        {
            newHeight = (int) (tamanhoMaximo * (float)height / (float)width);
            newWidth = tamanhoMaximo;
        }
        else
        {
            newHeight = tamanhoMaximo;
            newWidth = tamanhoMaximo;
        }
        return Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, false);
    }

    /**
     * Accepts 8 to 12 chars with at least one ASCII digit, one ASCII upper-case letter, one ASCII
     * lower-case letter and one other char. Anything outside those ranges, such as an accented
     * letter or a space, counts as special. "Abcdef1!" passes, "Abcdefg1" fails for lacking a
     * special char and "Ab1!" fails on length; null throws.
     */
    public static boolean senhaForte(String senha)
    {
        boolean retorno = false;

        if(senha.length()<8)
        {
            return retorno;
        }
        if (senha.length()>12)
        {
            return retorno;
        }

        char[] chars = senha.toCharArray();
        boolean number = false;
        boolean upperCase = false;
        boolean lowerCase = false;
        boolean specialCharacter = false;

        for(char c : chars)
        {
            if(c >= '0' && c <= '9')
            {
                number = true;
            }
            else if(c >= 'A' && c <= 'Z')
            {
                upperCase = true;
            }
            else if(c >= 'a' && c <= 'z')
            {
                lowerCase = true;
            }
            else
            {
                specialCharacter = true;
            }
        }

        return (number && upperCase && lowerCase && specialCharacter);
    }

    /**
     * True while the active network is connected or still connecting; no active network gives
     * false.
     */
    public static boolean isOnline(Context context)
    {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }

    /**
     * Returns 2 for Wi-Fi, 1 for cellular, and 0 for no network, no ConnectivityManager or another
     * transport. From API 23 it reads the active network's capabilities, and before that the
     * NetworkInfo type. Wi-Fi is tested first, so a network with both transports gives 2.
     */
    public static int getConnectionType(Context context)
    {
        int result = 0;
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            if (cm != null)
            {
                NetworkCapabilities capabilities = cm.getNetworkCapabilities(cm.getActiveNetwork());
                if (capabilities != null)
                {
                    if(capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI))
                    {
                        result = 2;
                    }
                    else if(capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR))
                    {
                        result = 1;
                    }
                }
            }
        }
        else
        {
            if (cm != null)
            {
                NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
                if (activeNetwork != null)
                {
                    if(activeNetwork.getType() == ConnectivityManager.TYPE_WIFI)
                    {
                        result = 2;
                    }
                    else if(activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE)
                    {
                        result = 1;
                    }
                }
            }
        }

        return result;
    }

    /**
     * Inserts the CPF punctuation by position: "abcdefghijk" becomes "abc.def.ghi-jk". Fewer than
     * 11 chars throw StringIndexOutOfBoundsException, and chars past the 11th are dropped.
     */
    public static String formataCpf(String cpf)
    {
        return cpf.substring(0,3)
                + "." + cpf.substring(3,6)
                + "." + cpf.substring(6,9)
                + "-" + cpf.substring(9,11);
    }

    /**
     * Reads fixed positions of a dd/MM/yyyy string (day 0-1, month 3-4, year 6-9) without checking
     * the separators, so month "03" yields "dd de Março de yyyy"; under 10 chars throws.
     */
    public static String dataExtenso(String data)
    {
        String mes = Funcoes.mesExtenso(data.substring(3, 5));
        return data.substring(0, 2) + " de " + mes + " de " + data.substring(6, 10);
    }

    public static String mesExtenso(String mes)
    {
        String mesExtenso;
        switch (mes)
        {
            case "01": mesExtenso = "Janeiro"; break;
            case "02": mesExtenso = "Fevereiro"; break;
            case "03": mesExtenso = "Março"; break;
            case "04": mesExtenso = "Abril"; break;
            case "05": mesExtenso = "Maio"; break;
            case "06": mesExtenso = "Junho"; break;
            case "07": mesExtenso = "Julho"; break;
            case "08": mesExtenso = "Agosto"; break;
            case "09": mesExtenso = "Setembro"; break;
            case "10": mesExtenso = "Outubro"; break;
            case "11": mesExtenso = "Novembro"; break;
            case "12": mesExtenso = "Dezembro"; break;
            // Any other value, including "3" without its leading zero, falls back to Janeiro; a
            // null mes throws in the switch.
            default:mesExtenso = "Janeiro"; break;
        }

        return mesExtenso;
    }

    /**
     * The caller must cast the result to classOfT. Malformed JSON becomes a plain Exception with a
     * fixed message that carries no cause; null or empty input makes Gson return null.
     */
    public static Object convertJsonStringToObject(String json, Class<?> classOfT) throws Exception {
        Gson gson = new Gson();
        try{
            return gson.fromJson(json, classOfT);
        }
        catch(JsonSyntaxException ex)
        {
            throw new Exception("Falha ao tentar converter o objeto");
        }
    }

    /**
     * Gson's default settings leave out null fields, so an unset field produces no key at all.
     */
    public static String convertObjectToJsonString(Object obj){
        Gson gson = new Gson();
        return gson.toJson(obj);
    }

    /**
     * Skips the maker when the model already starts with it, ignoring case: maker "foo" with model
     * "foo Z1" gives "Foo Z1", and with model "Z1" also gives "Foo Z1".
     */
    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.toLowerCase().startsWith(manufacturer.toLowerCase())) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer).concat(" ").concat(model);
        }
    }

    /**
     * Only the first char changes: "fOO" gives "FOO", "Foo" is returned as it is, and null or
     * empty gives "".
     */
    public static String capitalize(String s) {
        if (s == null || s.length() == 0) {
            return "";
        }
        char first = s.charAt(0);
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }

    /**
     * Builds the JSON object by concatenating values as they are, with a local timestamp in
     * dd/MM/yyyy HH:mm:ss.
     */
    public static String getMetaData(Location location){
        StringBuffer sb = new StringBuffer();
        sb.append("{");
        sb.append("\"DeviceModel\": \""+getDeviceName()+"\",");
        sb.append("  \"Platform\": \"Android\",");
        sb.append("  \"Version\": \""+Build.VERSION.RELEASE+"\",");
        sb.append("  \"Manufacturer\": \""+Build.MANUFACTURER+"\",");
        sb.append("  \"SerialNumber\": \""+ Build.SERIAL+"\",\n");
        // With a location, the double's text form is written unquoted, for example -23.5; without
        // one, "0" is written, which reads as the number 0.
        sb.append("  \"Latitude\": "+(location!=null?location.getLatitude():"0")+",");
        sb.append("  \"Longitude\": "+(location!=null?location.getLongitude():"0")+",");
        sb.append("  \"Altitude\": "+(location!=null?location.getAltitude():"0")+",");
        sb.append("  \"TimeStampLeitura\": \""+dataString(new Date(),"dd/MM/yyyy HH:mm:ss")+"\"");
        sb.append("}");

        return sb.toString();
    }

    /**
     * try split message
     * @param message
     * @return array{title,message}
     */
    public static String[] trataMensagem(String message)
    {
        // Splits on every '-', so "Erro-Falha" gives {"Erro","Falha"} but "a-b-c" gives three
        // items. split drops trailing empty pieces, so "Erro-" yields one piece and returns
        // {"Aviso","Erro-"}.
        String[] msg = message.split("-");
        if(msg.length==1){
            return new String[] {"Aviso",message};
        }
        return msg;
    }

    /**
     * if null return empty string other this
     * @param str
     * @return str
     */
    public static String getValue(String str) {
        return str==null?"":str;
    }
}
