package torreVo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Tests des deux modes de TorreVo, lancés contre la doublure du site (stubs/ProgrammeTvNet.java) sur le port 8080.
 */

public class TorreVoTest {
	
	/** Processus de la doublure du site */
	private static Process doublure;
	
	/**
	 * Démarre la doublure avec une grille d'une chaîne et attend qu'elle écoute.
	 */
	@BeforeClass
	public static void demarrerDoublure() throws Exception {
		doublure = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/ProgrammeTvNet.java", "8080", "src/test/resources/grilleTest.txt")
				.inheritIO().start();
		for (int essai = 0; essai < 100; essai++) {
			try (Socket socket = new Socket("localhost", 8080)) {
				return;
			} catch (Exception e) {
				Thread.sleep(200);
			}
		}
		throw new IllegalStateException("La doublure du site ne répond pas.");
	}
	
	/**
	 * Arrête la doublure.
	 */
	@AfterClass
	public static void arreterDoublure() {
		doublure.destroy();
	}
	
	/**
	 * Mode classique, vers un chemin absolu : le fichier contient la chaîne de la grille, ses émissions décodées, leurs heures et leurs liens.
	 */
	@Test
	public void modeClassique() throws Exception {
		System.setProperty("http.proxyHost", "localhost");
		System.setProperty("http.proxyPort", "8080");
		File fichier = new File("target/classique.xml");
		fichier.delete();
		TorreVo.main(new String[] {fichier.getAbsolutePath(), "-d", "10/12/2026", "-f", "10/12/2026"});
		String contenu = new String(Files.readAllBytes(fichier.toPath()), StandardCharsets.UTF_8);
		assertTrue(contenu.contains("<channel id=\"canalsport\">\n\t\t<display-name lang=\"fr\">Canal + Sport</display-name>"));
		assertEquals(1, contenu.split("<channel ").length - 1);
		assertTrue(contenu.contains("<programme start=\"202612100630\" stop=\"202612101200\" channel=\"canalsport\">\n\t\t<title lang=\"fr\">Le réveil du sport</title>"));
		assertTrue(contenu.contains("<programme start=\"202612101200\" stop=\"202612102050\" channel=\"canalsport\">\n\t\t<title lang=\"fr\">L&apos;équipe du jour</title>"
				+ "\n\t\t<url>http://www.programme-tv.net/programme/equipe-du-jour.html</url>\n\t\t<desc lang=\"fr\">\n\t\t\tMagazine"));
		assertTrue(contenu.contains("<programme start=\"202612102050\" stop=\"202612102240\" channel=\"canalsport\">"));
	}
	
	/**
	 * Mode automatique par le proxy du ResEl : le fichier du jour existant est gardé, celui du lendemain est écrit.
	 */
	@Test
	public void modeAutoParProxyResel() throws Exception {
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		File dossier = new File("target/auto");
		dossier.mkdirs();
		Calendar calendrier = Calendar.getInstance(Locale.FRANCE);
		SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy");
		File fichierDuJour = new File(dossier, "progTNT" + format.format(calendrier.getTime()) + ".xml");
		Files.write(fichierDuJour.toPath(), "existant".getBytes(StandardCharsets.UTF_8));
		calendrier.add(Calendar.DAY_OF_MONTH, 1);
		File fichierDuLendemain = new File(dossier, "progTNT" + format.format(calendrier.getTime()) + ".xml");
		fichierDuLendemain.delete();
		
		TorreVo.main(new String[] {"target/auto", "-auto", "2", "-proxyResel"});
		
		assertEquals("existant", new String(Files.readAllBytes(fichierDuJour.toPath()), StandardCharsets.UTF_8));
		String contenu = new String(Files.readAllBytes(fichierDuLendemain.toPath()), StandardCharsets.UTF_8);
		assertTrue(contenu.contains("<programme start=\"" + new SimpleDateFormat("yyyyMMdd").format(calendrier.getTime()) + "0630\""));
		assertEquals("proxy.example", System.getProperty("http.proxyHost"));
	}
	
	/**
	 * Erreurs de la ligne de commande : sans argument ou avec une date de début après la date de fin, rien n'est écrit.
	 */
	@Test
	public void erreursDeLigneDeCommande() throws Exception {
		PrintStream sortieErreurs = System.err;
		ByteArrayOutputStream messages = new ByteArrayOutputStream();
		System.setErr(new PrintStream(messages, true, "UTF-8"));
		File fichier = new File("target/inverse.xml");
		fichier.delete();
		try {
			TorreVo.main(new String[0]);
			TorreVo.main(new String[] {"target/inverse.xml", "-d", "11/12/2026", "-f", "10/12/2026"});
		} finally {
			System.setErr(sortieErreurs);
		}
		String texte = messages.toString("UTF-8");
		assertTrue(texte.contains("Voici les deux modes disponibles"));
		assertTrue(texte.contains("date de fin plus petite que la date de début"));
		assertFalse(fichier.exists());
	}
	
	/**
	 * Jours lus par les parseurs : du jour de la date de début à celui de la date de fin quelle que soit l'heure,
	 * chacun une fois, même au changement d'heure (25/10/2026 à Paris). ParseurPTVNet demande aussi la page
	 * du jour, que la doublure n'a pas pour Gulli.
	 */
	@Test
	public void joursDemandes() throws Exception {
		System.setProperty("http.proxyHost", "localhost");
		System.setProperty("http.proxyPort", "8080");
		SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy HH:mm");
		Chaine canalSport = new Chaine("Canal + Sport");
		assertEquals(3, new ParseurPTVNet2().getProgramme(canalSport, format.parse("10/12/2026 20:00"), format.parse("10/12/2026 00:00")).size());
		assertThrows(Erreurs.FormatSourceNonReconnu.class, () -> new ParseurPTVNet().getProgramme(new Chaine("Gulli"), format.parse("10/12/2026 20:00"), format.parse("10/12/2026 00:00")));
		TimeZone fuseau = TimeZone.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone("Europe/Paris"));
		try {
			format.setTimeZone(TimeZone.getDefault());
			assertEquals(3, new ParseurPTVNet2().getProgramme(canalSport, format.parse("25/10/2026 00:00"), format.parse("25/10/2026 23:30")).size());
		} finally {
			TimeZone.setDefault(fuseau);
		}
	}
	
	/**
	 * Règles de lecture du site : décodage HTML et chaîne inconnue du parseur.
	 */
	@Test
	public void decodageEtChaineNonSupportee() {
		assertEquals("été", TorreVo.decodeHTML("&Atilde;&copy;t&eacute;"));
		assertEquals("l'ami", TorreVo.decodeHTML("l&#039;ami"));
		assertEquals("R D", TorreVo.decodeHTML("R&D"));
		assertThrows(Erreurs.ChaineNonSupportee.class, () -> new ParseurPTVNet2().getProgramme(new Chaine("Inconnue"), new java.util.Date(), new java.util.Date()));
	}
}
