package torreVo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

import org.junit.Test;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * Tests de la relecture d'un fichier XmlTV, comme le fait le visualiseur.
 */

public class SAXParseurXmlTVTest {
	
	/**
	 * Lit un fichier XmlTV avec un lecteur SAX attentif aux espaces de noms.
	 * @param source Le contenu XmlTV.
	 * @return Le programme lu.
	 */
	private static Programme lire(InputSource source) throws Exception {
		SAXParserFactory fabrique = SAXParserFactory.newInstance();
		fabrique.setNamespaceAware(true);
		XMLReader lecteur = fabrique.newSAXParser().getXMLReader();
		SAXParseurXmlTV parseur = new SAXParseurXmlTV();
		lecteur.setContentHandler(parseur);
		lecteur.parse(source);
		return parseur.getProgramme();
	}
	
	/**
	 * Un programme écrit par creerFichierXmlTV puis relu donne les mêmes chaînes et émissions, textes entiers : un programme égal.
	 */
	@Test
	public void allerRetour() throws Exception {
		SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy HH:mm");
		Programme programme = new Programme();
		programme.ajouterEmission(new Emission("L'amour est dans le pré", "Télé-réalité", "http://x/y?a=1&b=2", new Chaine("I>Télé"),
				format.parse("10/12/2026 20:50"), format.parse("10/12/2026 22:40")));
		programme.ajouterEmission(new Emission("Tom & Jerry > Bip Bip", "Dessin animé", new Chaine("TF1"), format.parse("10/12/2026 06:30")));
		programme.creerFichierXmlTV("target/allerRetour.xml");
		
		Programme relu = lire(new InputSource(new java.io.File("target/allerRetour.xml").toURI().toString()));
		assertEquals(programme.getListeChaines().size(), relu.getListeChaines().size());
		for (int i = 0; i < relu.getListeChaines().size(); i++) {
			assertEquals(programme.getListeChaines().get(i).getIdChaine(), relu.getListeChaines().get(i).getIdChaine());
			assertEquals(programme.getListeChaines().get(i).getNomChaine(), relu.getListeChaines().get(i).getNomChaine());
		}
		List<Emission> emissions = programme.getListeEmissions(), emissionsRelues = relu.getListeEmissions();
		assertEquals(emissions.size(), emissionsRelues.size());
		for (int i = 0; i < emissions.size(); i++) {
			assertEquals(emissions.get(i).getTitre(), emissionsRelues.get(i).getTitre());
			assertEquals(emissions.get(i).getDescription(), emissionsRelues.get(i).getDescription());
			assertEquals(emissions.get(i).getLien(), emissionsRelues.get(i).getLien());
			assertEquals(emissions.get(i).getChaine(), emissionsRelues.get(i).getChaine());
			assertEquals(emissions.get(i).getDateDebut(), emissionsRelues.get(i).getDateDebut());
			assertEquals(emissions.get(i).getDateFin(), emissionsRelues.get(i).getDateFin());
		}
		assertNull(emissionsRelues.get(1).getDateFin());
		assertEquals(programme, relu);
	}
	
	/**
	 * Une émission d'une chaîne non déclarée, ou sans date de début, fait échouer la lecture.
	 */
	@Test
	public void erreursDuFichier() {
		String chaine = "<tv><channel id=\"tf1\"><display-name>TF1</display-name></channel>";
		assertThrows(SAXException.class, () -> lire(new InputSource(new StringReader(
				chaine + "<programme start=\"202612102050\" channel=\"m6\"><title>Capital</title></programme></tv>"))));
		assertThrows(SAXException.class, () -> lire(new InputSource(new StringReader(
				chaine + "<programme channel=\"tf1\"><title>Le journal</title></programme></tv>"))));
	}
}
