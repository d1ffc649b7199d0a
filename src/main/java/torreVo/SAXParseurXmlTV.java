package torreVo;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;

/**
 * Builds a Programme from an XMLTV document through SAX events. Channels must appear before the
 * programmes that reference them, because each programme is matched against the channels already
 * collected.
 */
public class SAXParseurXmlTV implements ContentHandler {
	
	/** Le programme en cours de traitement */
	private Programme programmeRecup;
	
	/** Indique que le programme est complet */
	private boolean programmeComplet = false;
	
	/** La chaîne en cours de traitement */
	private Chaine chaineTraitee;
	
	/** L'émission en cours de traitement */
	private Emission emissionTraitee;
	
	/** La balise ouverte au dernier tour (null in intiallement ou s'il n'y a pas de balise d'ouverte */
	private String nomDerniereBaliseOuverte;
	
	/** Le texte lu jusqu'ici dans la balise ouverte (le parseur peut le transmettre en plusieurs morceaux) */
	private StringBuilder texteBalise = new StringBuilder();
	
	/**
	 * Renvoie le programme récupéré si le programme est complet
	 * @return Null ou le programme récupéré
	 */
	public Programme getProgramme() {
		// Stays null until endDocument has been reached, so a parse that stopped on an exception
		// never hands out a partial programme.
		if (programmeComplet) {
			return programmeRecup;
		}
		else {
			return null;
		}
	}

	public void startDocument() throws SAXException {
		// Resets every field so the same handler can be reused for another document.
		programmeRecup = new Programme();
		chaineTraitee = null;
		emissionTraitee = null;
		nomDerniereBaliseOuverte = null;
		programmeComplet = false;
	}

	public void endDocument() throws SAXException {
		programmeComplet = true;
	}

	public void endPrefixMapping(String prefixe) throws SAXException {
		//On ne fait rien ici
	}

	public void ignorableWhitespace(char[] caracteres, int debut, int longueur) throws SAXException {
		//On ne fait rien ici
	}

	public void processingInstruction(String cible, String donnees) throws SAXException {
		//Il ne doit pas y avoir d'instruction particulière dans un fichier XmlTV
	}

	public void setDocumentLocator(Locator locator) {
		//On ne fait rien ici
	}

	public void skippedEntity(String nom) throws SAXException {
		//On ne fait rien ici
	}

	public void startPrefixMapping(String prefixe, String uri) throws SAXException {
		//On ne fait rien ici (Il ne doit pas y avoir ce genre de mappage dans un fichier XmlTV)
	}

	public void startElement(String uriNommage, String nomLocal, String nomComplet, Attributes attributs) throws SAXException {
		nomDerniereBaliseOuverte = nomLocal;
		// The text buffer is cleared only when a tag opens. Text that follows a closing tag is
		// dropped in characters because the tag name is then null.
		texteBalise.setLength(0);
		if (nomLocal.equals("channel")) {
			String idChaine = attributs.getValue("id");
			if (idChaine == null) {
				throw new SAXException("Une chaîne n'a pas d'identifiant");
			}
			else {
				chaineTraitee = new Chaine(idChaine, null);
			}
		}
		else if (nomLocal.equals("programme")) {
			Date dateDebut = null;
			Date dateFin = null;
			Chaine chaine = null;
			String chDateDebut = attributs.getValue("start");
			String chDateFin = attributs.getValue("stop");
			String chChaine = attributs.getValue("channel");
			// Both start and channel are required, while stop may be missing, in which case the
			// end date stays null.
			if ((chDateDebut == null) || (chChaine == null)) {
				throw new SAXException("La date de début ou la chaîne d'une émission est introuvable.");
			}
			else {
				// A ParseException on either date is reported as a single SAXException, which does
				// not say which of the two dates failed.
				DateFormat parseurDate = new SimpleDateFormat("yyyyMMddHHmm");
				try {
					dateDebut = parseurDate.parse(chDateDebut);
					if (dateDebut == null) {
						throw new SAXException("La date de début d'une émission est incompréhensible.");
					}
					else {
						if (chDateFin != null) {
							dateFin = parseurDate.parse(chDateFin);
							if (dateFin == null) {
								throw new SAXException("La date e fin d'une émission est incompréhensible.");
							}
						}
					}
				} catch (ParseException e) {
					throw new SAXException("Problème de compréhension des dates de début et fin d'une émission");
				}
				List<Chaine> listeChaines = programmeRecup.getListeChaines();
				boolean chaineTrouvee = false;
				// Linear search that stops at the first channel whose id matches. A programme
				// naming a channel that has not been declared yet aborts the whole parse.
				for (int i = 0 ; (i < listeChaines.size()) && !chaineTrouvee ; i++) {
					if (listeChaines.get(i).getIdChaine().equals(chChaine)) {
						chaineTrouvee = true;
						chaine = listeChaines.get(i);
					}
				}
				if (!chaineTrouvee) {
					throw new SAXException("Une émission appartient à une chaîne inconnue.");
				}
				else {
					emissionTraitee = new Emission(chaine, dateDebut, dateFin);
				}
			}
		}
	}

	public void endElement(String uriNommage, String nomLocal, String nomComplet) throws SAXException {
		nomDerniereBaliseOuverte = null;
		if (nomLocal.equals("channel")) {
			// The channel is added only when its tag closes, so programmes nested inside it could
			// not find it.
			programmeRecup.ajouterChaine(chaineTraitee);
			chaineTraitee = null;
		}
		else if (nomLocal.equals("programme")) {
			programmeRecup.ajouterEmission(emissionTraitee);
			emissionTraitee = null;
		}
	}

	public void characters(char[] caracteres, int debut, int longueur) throws SAXException {
		// SAX may deliver one text in several chunks, so the trimmed text gathered so far is
		// written again on every chunk. The last call holds the full value.
		String chaine = texteBalise.append(caracteres, debut, longueur).toString().trim();
		if (nomDerniereBaliseOuverte == null) {
			return;
		}
		if ((chaineTraitee != null) && nomDerniereBaliseOuverte.equals("display-name")) {
			chaineTraitee.setNomChaine(chaine);
		}
		else if ((emissionTraitee != null) && nomDerniereBaliseOuverte.equals("title")) {
			emissionTraitee.setTitre(chaine);
		}
		else if ((emissionTraitee != null) && nomDerniereBaliseOuverte.equals("desc")) {
			emissionTraitee.setDescription(chaine);
		}
		else if ((emissionTraitee != null) && nomDerniereBaliseOuverte.equals("url")) {
			emissionTraitee.setLien(chaine);
		}
	}

	

}
