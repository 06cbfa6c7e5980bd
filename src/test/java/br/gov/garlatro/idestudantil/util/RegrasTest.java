/*
 * Unit checks on the helper rules: tinting an icon white, CPF check digits, date and CPF
 * formatting, splitting a message into title and text, age in whole years, whether a student is a
 * dependent, and default labels for an empty vinculo. Robolectric supplies the Android graphics
 * and resources that the icon test draws with.
 */
package br.gov.garlatro.idestudantil.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import br.gov.garlatro.idestudantil.entity.IdEstudantil;
import br.gov.garlatro.idestudantil.entity.Vinculo;
import br.gov.garlatro.idestudantil.repository.VinculoRepository;
import br.gov.garlatro.idestudantil.service.response.idestudantil.ReturnIdentidadeVinculo;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;

import br.gov.garlatro.idestudantil.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules that the screens rest on. */
@RunWith(RobolectricTestRunner.class)
public class RegrasTest {

    @Test
    public void iconeBrancoPintaDeBrancoCadaPixelVisivel() {
        Drawable icone = Funcoes.whiteDrawable(RuntimeEnvironment.getApplication(), R.drawable.ic_action_menu_dark);
        // The icon is drawn into a 16x16 ARGB bitmap. Every fully opaque pixel must be pure white,
        // and at least one must exist so that a blank drawing cannot pass.
        Bitmap b = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
        icone.setBounds(0, 0, 16, 16);
        icone.draw(new Canvas(b));
        int visiveis = 0;
        for (int x = 0; x < 16; x++) {
            for (int y = 0; y < 16; y++) {
                if (Color.alpha(b.getPixel(x, y)) == 255) {
                    visiveis++;
                    assertEquals(Color.WHITE, b.getPixel(x, y));
                }
            }
        }
        assertTrue(visiveis > 0);
    }

    @Test
    public void cpfPelosDigitosVerificadores() {
        // Both valid numbers pass. A wrong last digit, a wrong second-to-last digit, all-equal
        // digits, a masked string, ten digits and null all fail.
        assertTrue(Funcoes.ValidaCPF("52998224725"));
        assertTrue(Funcoes.ValidaCPF("98765432100"));
        assertFalse(Funcoes.ValidaCPF("52998224726"));
        assertFalse(Funcoes.ValidaCPF("52998224715"));
        assertFalse(Funcoes.ValidaCPF("11111111111"));
        assertFalse(Funcoes.ValidaCPF("529.982.247-25"));
        assertFalse(Funcoes.ValidaCPF("5299822472"));
        assertFalse(UtilCpf.isCPF(null));
    }

    @Test
    public void datasPorExtensoECpfFormatado() {
        // The day keeps its leading zero, and the month is spelled out with a capital letter.
        assertEquals("15 de Março de 2005", Funcoes.dataExtenso("15/03/2005"));
        assertEquals("01 de Dezembro de 1999", Funcoes.dataExtenso("01/12/1999"));
        assertEquals("123.456.789-09", Funcoes.formataCpf("12345678909"));
    }

    @Test
    public void mensagemComTituloSeparadoPorHifen() {
        // Text before the hyphen becomes the title and the rest the message; with no hyphen the
        // title defaults to Aviso.
        assertArrayEquals(new String[]{"#140", "Estudante não encontrado"}, Funcoes.trataMensagem("#140-Estudante não encontrado"));
        assertArrayEquals(new String[]{"Aviso", "Sem título"}, Funcoes.trataMensagem("Sem título"));
    }

    @Test
    public void anosCompletosSoNoAniversario() {
        // Whole years count only from the birthday onward: the day before gives 17 and the day
        // itself gives 18.
        assertEquals(17, Funcoes.getDiffYears(Funcoes.stringData("2008-06-10", "yyyy-MM-dd"), Funcoes.stringData("2026-06-09", "yyyy-MM-dd")));
        assertEquals(18, Funcoes.getDiffYears(Funcoes.stringData("2008-06-10", "yyyy-MM-dd"), Funcoes.stringData("2026-06-10", "yyyy-MM-dd")));
    }

    @Test
    public void dependenteQuandoTemResponsavel() {
        IdEstudantil id = new IdEstudantil();
        // Empty strings count as no responsible person, and filling the second one makes the
        // student a dependent.
        id.responsavel1 = "";
        id.responsavel2 = "";
        id.responsavel3 = "";
        assertFalse(id.isDependente());
        id.responsavel2 = "52998224725";
        assertTrue(id.isDependente());
    }

    @Test
    public void vinculoSemInstituicaoNemCursoRecebeRotulos() {
        // A blank service object converts with placeholder labels for the institution and the
        // course.
        Vinculo v = VinculoRepository.convertServiceToDao(new ReturnIdentidadeVinculo());
        assertEquals("Sem instituição", v.instituicao);
        assertEquals("Curso Regular", v.curso);
    }
}
