import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.ImageIcon;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.XMLReader;

import torreVo.Chaine;
import torreVo.Emission;
import torreVo.IntervalleTemps;
import torreVo.Programme;
import torreVo.SAXParseurXmlTV;

/**
 * Exemple de lecture d'un fichier XmlTV écrit par TorreVo, comme le fait le visualiseur TvOnResEl.
 * Lancement : java -cp target/classes exemple/LectureProgramme.java fichierXmlTV "jj/mm/aaaa hh:mm"
 */

public class LectureProgramme {
	
	/** Format des heures affichées */
	private static final SimpleDateFormat HEURE = new SimpleDateFormat("HH:mm");
	
	/**
	 * Affiche, pour chaque chaîne du fichier, l'émission en cours à la date donnée, la suivante,
	 * celles de la tranche de 4 heures qui contient cette date et la taille de l'icône de la chaîne.
	 * @param args Le fichier XmlTV puis la date au format "jj/mm/aaaa hh:mm".
	 */
	public static void main(String[] args) throws Exception {
		Date date = new SimpleDateFormat("dd/MM/yyyy HH:mm").parse(args[1]);
		SAXParserFactory fabrique = SAXParserFactory.newInstance();
		fabrique.setNamespaceAware(true);
		XMLReader lecteur = fabrique.newSAXParser().getXMLReader();
		SAXParseurXmlTV parseur = new SAXParseurXmlTV();
		lecteur.setContentHandler(parseur);
		lecteur.parse(new File(args[0]).toURI().toString());
		Programme programme = parseur.getProgramme();
		
		IntervalleTemps tranche = new IntervalleTemps(date, 0, 4);
		for (Chaine chaine : programme.getListeChaines()) {
			ImageIcon icone = chaine.genererIcone();
			System.out.println(chaine.getNomChaine() + " (icône de " + icone.getIconWidth() + "x" + icone.getIconHeight() + ")");
			Emission enCours = programme.getEmission(chaine, date);
			System.out.println("  En cours : " + decrire(enCours));
			System.out.println("  Ensuite  : " + decrire(enCours == null ? null : programme.getEmissionSuivante(enCours)));
			System.out.println("  De " + HEURE.format(tranche.getDateDebut()) + " à " + HEURE.format(tranche.getDateFin()) + " :");
			for (Emission emission : programme.getListeEmissions(chaine, tranche)) {
				System.out.println("    " + decrire(emission));
			}
		}
	}
	
	/**
	 * Décrit une émission en une ligne.
	 * @param emission L'émission (peut être null).
	 * @return Son heure de début et son titre, ou "rien" si elle est null.
	 */
	private static String decrire(Emission emission) {
		return emission == null ? "rien" : HEURE.format(emission.getDateDebut()) + " " + emission.getTitre();
	}
}
