/*
 * Command-line entry point that reads its arguments into either a one-file date-range mode or an
 * automatic one-file-per-day mode, checks them, then hands a fixed channel list and the parser
 * list to Programme objects that write the XMLTV output. Argument parsing runs as a small state
 * machine: a flag records in objetAMod which value the next argument fills. Both modes share the
 * same channel and parser lists and the optional proxy setting. The two static helpers pad numbers
 * with zeros and turn HTML entities into plain characters.
 */
package torreVo;

import java.io.File;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class TorreVo {
	
	/** Nom avec lequel sera indiqué le générateur d'un Xml TV */
	public static String nomGenerateurXmlTV = "TorreVo";
	
	/** Identifiant de la langue utilisée */
	public static String idLangue = "fr";
	
	public static void main(String[] args) {
		// Setting http.agent changes the User-Agent header that the JDK's HttpURLConnection sends,
		// so it must happen before any request is made.
		System.setProperty("http.agent", "Mozilla/5.0 (X11; U; Linux i686; fr; rv:1.8.1.1) Gecko/20060601 Firefox/2.0.0.1 (Ubuntu-edgy)");
		/*
		 * Initialisations
		 */
		//Modes
		String nomFichier = null;
		Date dateDebut = null;
		Date dateFin = null;
		int nbrJoursAuto = 0;
		boolean modeAuto = false;
		boolean proxyResel = false;		
		//Variables de lecture de la ligne de commande
		String objetAMod = null;
		// Dates given on the command line are parsed as dd/MM/yyyy, so the resulting Date is
		// midnight local time of that day.
		DateFormat parseurDate = new SimpleDateFormat("dd/MM/yyyy");
		
		/*
		 * Analyse de la ligne de commande
		 */
		for (int i = 0 ; i < args.length ; i++) {
			// objetAMod only ever holds one of these literal constants or null, and identical
			// string literals are interned, so == matches them here.
			if (objetAMod == "dateDebut") {
				objetAMod = null;
				try {
					dateDebut = parseurDate.parse(args[i]);
				} catch (ParseException e) {
					System.err.println("Erreur de lecture de la date de début : " + e.toString());
					return;
				}
			}
			else if (objetAMod == "dateFin") {
				objetAMod = null;
				try {
					dateFin = parseurDate.parse(args[i]);
				} catch (ParseException e) {
					System.err.println("Erreur de lecture de la date de fin : " + e.toString());
					return;
				}
			}
			else if (objetAMod == "auto") {
				objetAMod = null;
				// The count comes straight from the argument after -auto; zero or negative values
				// are rejected just below.
				nbrJoursAuto = Integer.valueOf(args[i]);
				//Dans le mode auto, un fichier est créé par jour dans le dossier, ceci pour nbrJoursAuto jours
				modeAuto = true;
				if (nbrJoursAuto <= 0) {
					System.err.println("Erreur de lecture du nombre de jours en mode automatique.");
					return;
				}
			}
			else if (objetAMod == null) {
				// -d is only taken as a flag while no start date is set yet; a second -d falls
				// through to the later branches.
				if ((args[i].equals("-d")) && (dateDebut == null)) {
					objetAMod = "dateDebut";
				}
				else if ((args[i].equals("-f")) && (dateFin == null)) {
					objetAMod = "dateFin";
				}
				else if ((args[i].equals("-auto")) && (dateFin == null)) {
					objetAMod = "auto";
				}
				else if (args[i].equals("-proxyResel")) {
					proxyResel = true;
				}
				else if (nomFichier == null) {
					nomFichier = args[i];
				}
				else {
					System.err.println("Argument " + args[i] + " non reconnu");
				}
			}
			else {
				System.err.println("Argument " + args[i] + " non reconnu");
			}
		}
		
		/*
		 * Vérification des informations données
		 */
		if (!modeAuto) {
			if (nomFichier == null) {
				System.err.println("Voici les deux modes disponibles :\n'nomDossier -auto nbrJours' : créer un fichier par jour dans le dossier nomDossier, pour nbrJours jours à partir d'aujourd'hui, sauter les fichiers déjà existants\n'nomFichier -d dateDebut -f dateFin' : créer le fichier nomFichier et le remplir avec les jours de dateDebut à dateFin. Les dates sont au format jj/mm/aaaa.\nL'option -proxyResel permet d'utiliser le proxy du ResEl dans n'importe quel mode.");
				return;
			}
			else {
				if (dateDebut == null) {
					//Date de début absente, on prend celle du jour
					dateDebut = new Date();
				}
				if (dateFin == null) {
					//Date de fin absente, on prend celle dans une semaine
					dateFin = (Date)dateDebut.clone();
					// 604800000 ms is 7 × 24 × 3600 × 1000, so the default range is one week from
					// the start date.
					dateFin.setTime(dateFin.getTime() + 604800000);
				}
				// Equal dates pass this check; only a start strictly after the end is refused.
				if (dateDebut.after(dateFin)) {
					System.err.println("Vous avez choisi une date de fin plus petite que la date de début.");
					return;
				}
			}
		}
		else {
			// Auto mode only needs the folder name; any -d or -f values are ignored there.
			if (nomFichier == null) {
				System.err.println("Vous devez donner le nom du dossier où créer les fichierx XmlTV !");
				return;
			}
		}
		
		/*
		 * Liste des chaînes que l'on doit inclure dans le programme, sans le parseur dédié
		 */
		List<Chaine> listeChainesTNT = new ArrayList<Chaine>();
		// Every channel is created by name only, with no parser attached; the parsers in
		// listeParseurs are shared across all of them.
		listeChainesTNT.add(new Chaine("TF1"));
		listeChainesTNT.add(new Chaine("France 2"));
		listeChainesTNT.add(new Chaine("France 3"));
		listeChainesTNT.add(new Chaine("Canal +"));
		listeChainesTNT.add(new Chaine("France 4"));
		listeChainesTNT.add(new Chaine("France 5"));
		listeChainesTNT.add(new Chaine("M6"));
		listeChainesTNT.add(new Chaine("Arte"));
		listeChainesTNT.add(new Chaine("Direct 8"));
		listeChainesTNT.add(new Chaine("W9"));
		listeChainesTNT.add(new Chaine("TMC"));
		listeChainesTNT.add(new Chaine("NT1"));
		listeChainesTNT.add(new Chaine("NRJ 12"));
		listeChainesTNT.add(new Chaine("LCP - Public Sénat"));
		listeChainesTNT.add(new Chaine("BFM TV"));
		listeChainesTNT.add(new Chaine("I>Télé"));
		listeChainesTNT.add(new Chaine("Virgin 17"));
		listeChainesTNT.add(new Chaine("Gulli"));
		listeChainesTNT.add(new Chaine("TPS Star"));
		listeChainesTNT.add(new Chaine("Paris Premiere"));
		listeChainesTNT.add(new Chaine("Canal + Sport"));
		
		/*
		 * Les parseurs à utiliser
		 */
		List<Parseur> listeParseurs = new ArrayList<Parseur>();
		listeParseurs.add(new ParseurPTVNet2());
		
		/*
		 * On règle le proxy si nécessaire
		 */
		if (proxyResel) {
			// These JDK system properties route all later HTTP connections through the given proxy
			// host and port.
			System.setProperty("http.proxyHost","proxy.example");
			System.setProperty("http.proxyPort","8080");
		}
		
		/*
		 * Lancement en mode automatique
		 */
		if (modeAuto) {
			File dossier = new File(nomFichier);
			// The folder must already exist; it is never created.
			if (!dossier.isDirectory()) {
				System.err.println("Le dossier donné n'est pas valide.");
				return;
			}
			else {
				Calendar calendrier = Calendar.getInstance(Locale.FRANCE);
				calendrier.add(Calendar.MINUTE, 0);
				calendrier.add(Calendar.HOUR, 0);
				for (int nbrJours = 0 ; nbrJours < nbrJoursAuto ; nbrJours++) {
					// Calendar.MONTH is zero-based, hence the +1; for day 5 of month index 2 this
					// gives "05-03-" followed by the four-digit year.
					String dateFormatee = ajoutZero(2, calendrier.get(Calendar.DAY_OF_MONTH)) + "-" + ajoutZero(2, calendrier.get(Calendar.MONTH) + 1) + "-" + calendrier.get(Calendar.YEAR);
					System.out.println("Traitement du programme du " + dateFormatee);
					String nomFichierCree = "progTNT" + dateFormatee + ".xml";
					File fichierCree = new File(dossier, nomFichierCree);
					// Existing files are skipped, so running the same command again only fills in
					// the days still missing.
					if (fichierCree.exists()) {
						System.out.println("Le fichier existe déjà, on passe.");
					}
					else {
						System.out.println("Début de la récupération des programmes. Cette opération peut être très longue car elle est volontairement ralentie pour éviter le blacklistage...");
						// Start and end are the same instant, so each file covers the single day
						// the calendar currently points to, including the current time of day.
						Programme prog = new Programme(calendrier.getTime(), calendrier.getTime(), listeChainesTNT, listeParseurs);
						prog.creerFichierXmlTV(fichierCree.getAbsolutePath());
					}
					// Advancing by DAY_OF_MONTH rolls over month and year ends, so a range
					// crossing into a new month still gets correct file names.
					calendrier.add(Calendar.DAY_OF_MONTH, 1); //jour suivant
				}
				return;
			}
		}
		
		/*
		 * Lancement en mode classique
		 */
		
		/*
		 * On récupère le programme
		 */
		System.out.println("Début de la récupération des programmes. Cette opération peut être très longue car elle est volontairement ralentie pour éviter le blacklistage...");
		// In classic mode a single Programme covers the whole range and is written to one file.
		Programme prog = new Programme(dateDebut, dateFin, listeChainesTNT, listeParseurs);
		
		/*
		 * On crée le fichier
		 */
		prog.creerFichierXmlTV(new File(nomFichier).getAbsolutePath());
	}
	
	/**
	 * Ajoute des 0 devant nbr, jusqu'à ce que la chaîne de caractères résultante soit de longueur nbrChiffres
	 * @param nbrChiffres La longueur minimale de la chaîne de caractères résultante
	 * @param nbr Le nombre à traiter
	 * @return La chaîne correspondant au nombre, avec nbrChiffres de longueur en minimum (risque de longuer supérieure si nbr a plus de chiffres que nbrChiffres)
	 */
	public static String ajoutZero(int nbrChiffres, int nbr) {
		// Example: ajoutZero(2, 7) gives "07"; ajoutZero(2, 123) stays "123"; for -5 the string
		// "-5" already has length 2, so nothing is added.
		String resultat = String.valueOf(nbr);
		while (resultat.length() < nbrChiffres) {
			resultat = "0" + resultat;
		}
		return resultat;
	}
	
	/**
	 * Décode les &eacute; et autres codes HTML.
	 * @param chaine La chaîne à décoder
	 * @return La chaîne décodée
	 */
	public static String decodeHTML(String chaine) {
		String chaineRes = chaine;
		// These pairs are first rewritten to their entity names so that the later replacements in
		// this method turn them into the final accented letters; moving these lines below those
		// would leave the entity names undecoded. Example: "&Atilde;&copy;t&Atilde;&copy;" becomes
		// "&eacute;t&eacute;", then "été".
		chaineRes = chaineRes.replaceAll("&Atilde;&copy;", "&eacute;");//code HTML mal lu puis affiché
		chaineRes = chaineRes.replaceAll("&Atilde;&uml;", "&egrave;");
		chaineRes = chaineRes.replaceAll("&Atilde;&ordf;", "&ecirc;");
		chaineRes = chaineRes.replaceAll("&Atilde;&laquo;", "&euml;");
		chaineRes = chaineRes.replaceAll("&Atilde;&nbsp;", "&agrave;");
		chaineRes = chaineRes.replaceAll("&Atilde;&curren;", "&auml;");
		chaineRes = chaineRes.replaceAll("&Atilde;&cent;", "&acirc;");
		chaineRes = chaineRes.replaceAll("&Atilde;&sup1;", "&ugrave;");
		chaineRes = chaineRes.replaceAll("&Atilde;&raquo;", "&ucirc;");
		chaineRes = chaineRes.replaceAll("&Atilde;&frac14;", "&uuml;");
		chaineRes = chaineRes.replaceAll("&Atilde;&acute;", "&ocirc;");
		chaineRes = chaineRes.replaceAll("&Atilde;&para;", "&ouml;");
		chaineRes = chaineRes.replaceAll("&Atilde;&reg;", "&icirc;");
		chaineRes = chaineRes.replaceAll("&Atilde;&macr;", "&iuml;");
		chaineRes = chaineRes.replaceAll("&Atilde;&sect;", "&ccedil;");
		//decodeage des balises
		chaineRes = chaineRes.replaceAll("&nbsp;", " ");
		chaineRes = chaineRes.replaceAll("&deg;", "°");
		chaineRes = chaineRes.replaceAll("&eacute;", "é");
		chaineRes = chaineRes.replaceAll("&egrave;", "è");
		chaineRes = chaineRes.replaceAll("&agrave;", "à");
		chaineRes = chaineRes.replaceAll("&lt;", "<");
		chaineRes = chaineRes.replaceAll("&gt;", ">");
		chaineRes = chaineRes.replaceAll("&ecirc;", "ê");
		chaineRes = chaineRes.replaceAll("&icirc;", "î");
		chaineRes = chaineRes.replaceAll("&ocirc;", "ô");
		chaineRes = chaineRes.replaceAll("&ccedil;", "ç");
		// &amp; is decoded after &lt; and &gt;, so "&amp;lt;" ends as the text "&lt;", not as "<";
		// later lines still run on the result.
		chaineRes = chaineRes.replaceAll("&amp;", "&");
		chaineRes = chaineRes.replaceAll("&iuml;", "ï");
		chaineRes = chaineRes.replaceAll("&acirc;", "â");
		chaineRes = chaineRes.replaceAll("&ucirc;", "û");
		chaineRes = chaineRes.replaceAll("&ugrave;", "ù");
		chaineRes = chaineRes.replaceAll("&euml;", "ë");
		chaineRes = chaineRes.replaceAll("&quot;", "\"");
		chaineRes = chaineRes.replaceAll("&euro;", "€");
		chaineRes = chaineRes.replaceAll("&oelig;", "oe");
		chaineRes = chaineRes.replaceAll("&euml;", "ë");
		chaineRes = chaineRes.replaceAll("&laquo;", "«");
		chaineRes = chaineRes.replaceAll("&raquo;", "»");
		chaineRes = chaineRes.replaceAll("&Eacute;", "É");
		chaineRes = chaineRes.replaceAll("&Egrave;", "È");
		chaineRes = chaineRes.replaceAll("&Agrave;", "À");
		chaineRes = chaineRes.replaceAll("&Ecirc;", "Ê");
		chaineRes = chaineRes.replaceAll("&Icirc;", "Î");
		chaineRes = chaineRes.replaceAll("&Ocirc;", "Ô");
		chaineRes = chaineRes.replaceAll("&Ccedil;", "Ç");
		chaineRes = chaineRes.replaceAll("&Iuml;", "Ï");
		chaineRes = chaineRes.replaceAll("&Acirc;", "Â");
		chaineRes = chaineRes.replaceAll("&Ucirc;", "Û");
		chaineRes = chaineRes.replaceAll("&Ugrave;", "Ù");
		chaineRes = chaineRes.replaceAll("&Euml;", "Ë");
		chaineRes = chaineRes.replaceAll("&quot;", "\"");
		chaineRes = chaineRes.replaceAll("&OElig;", "OE");
		chaineRes = chaineRes.replaceAll("&Euml;", "Ë");
		chaineRes = chaineRes.replaceAll("&#039;", "'");
		chaineRes = chaineRes.replaceAll("&copy;", "");
		chaineRes = chaineRes.replaceAll("&reg;", "");
		//bug d'encodage
		chaineRes = chaineRes.replaceAll("&", " ");
		chaineRes = chaineRes.replaceAll("<", " ");
		return chaineRes;
	}
}
