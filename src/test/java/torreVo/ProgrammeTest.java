package torreVo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import org.junit.Test;

/**
 * Tests des questions posées au programme et des intervalles de temps.
 */

public class ProgrammeTest {
	
	/** Format des dates des tests */
	private static final SimpleDateFormat FORMAT = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss.SSS");
	
	/** Chaînes des tests */
	private final Chaine tf1 = new Chaine("TF1"), france2 = new Chaine("France 2");
	
	/**
	 * Lit une date du 10/12/2026.
	 * @param heure Heure au format HH:mm:ss.SSS.
	 * @return La date.
	 */
	private static Date date(String heure) throws Exception {
		return FORMAT.parse("10/12/2026 " + heure);
	}
	
	/**
	 * Émission en cours, suivante, tranche de 4 heures et fusion de deux programmes (dont une émission inconnue).
	 */
	@Test
	public void questionsEtFusion() throws Exception {
		Emission a = new Emission("A", "a", tf1, date("11:00:00.000"), date("13:00:00.000"));
		Emission b = new Emission("B", "b", tf1, date("13:00:00.000"), date("16:00:00.000"));
		Emission c = new Emission("C", "c", tf1, date("16:00:00.000"), date("18:00:00.000"));
		Programme programme = new Programme();
		for (Emission emission : Arrays.asList(a, b, c, new Emission("Journal", "j", france2, date("14:00:00.000"), date("15:00:00.000")))) {
			programme.ajouterEmission(emission);
		}
		Date instant = date("14:37:12.345");
		assertSame(b, programme.getEmission(tf1, instant));
		assertSame(c, programme.getEmissionSuivante(b));
		assertEquals(Arrays.asList(a, b), programme.getListeEmissions(tf1, new IntervalleTemps(instant, 0, 4)));
		
		Programme autre = new Programme();
		autre.ajouterEmission(new Emission("B", "b", tf1, date("20:00:00.000"), date("21:00:00.000")));
		autre.ajouterEmission(new Emission("D", "d", tf1, date("08:00:00.000"), date("09:00:00.000")));
		autre.ajouterEmission(new Emission("E", "e", tf1, date("18:00:00.000"), date("20:00:00.000")));
		autre.ajouterEmission(new Emission(tf1, date("09:00:00.000"), date("11:00:00.000")));
		programme.ajouterProgramme(autre);
		assertEquals(7, programme.getListeEmissions().size());
		assertEquals(date("08:00:00.000"), programme.getDateDebut());
		assertEquals(date("20:00:00.000"), programme.getDateFin());
	}
	
	/**
	 * Une heure d'origine après l'heure donnée fait partir de la veille ; tranches suivante et précédente.
	 */
	@Test
	public void intervallesTemps() throws Exception {
		IntervalleTemps tranche = new IntervalleTemps(date("01:00:00.000"), 6, 4);
		assertEquals(FORMAT.parse("09/12/2026 22:00:00.000"), tranche.getDateDebut());
		assertEquals(date("02:00:00.000"), tranche.getDateFin());
		assertEquals(date("02:00:00.000"), tranche.getSuivant().getDateDebut());
		assertEquals(date("06:00:00.000"), tranche.getSuivant().getDateFin());
		assertEquals(FORMAT.parse("09/12/2026 18:00:00.000"), tranche.getPrecedent().getDateDebut());
		assertEquals(FORMAT.parse("09/12/2026 22:00:00.000"), tranche.getPrecedent().getDateFin());
	}
}
