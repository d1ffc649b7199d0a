package torreVo;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Classe qui parse le contenu du site http://www.programme-tv.net pour identifier les émissions prévues sur les chaînes.
 */

public class ParseurPTVNet implements Parseur {
	
	/**
	 * Classe interne qui permet d'attacher à une chaîne l'ID qu'elle a sur le site.
	 * L'objet créé ne peut être modifié.
	 */
	private class ChainePrecise {
		
		private int idChaine;
		private Chaine chaine;
		
		public ChainePrecise(int idChaine, Chaine chaine) {
			this.idChaine = idChaine;
			this.chaine = chaine;
		}
		
		public Chaine getChaine() {
			return chaine;
		}
		
		public int getIdChaine() {
			return idChaine;
		}
		
		@Override
		public boolean equals(Object objet) {
			// The site number is ignored. Lookups match on the channel id alone, so any number can
			// be used to probe the list.
			if (objet.getClass().equals(this.getClass())) {
				ChainePrecise objetMod = (ChainePrecise)objet;
				return chaine.equals(objetMod.getChaine());
			}
			return false;
		}
	}
	
	private List<ChainePrecise> listeChainesSupportees;	// Liste des chaînes que le parseur est capable de traiter.
	
	// Adresse partielle du site du parseur.
	private String urlInfos = "http://www.programme-tv.net/chaine/%DATE_JOUR/programme-%NOM_CHAINE-%ID_CHAINE.html";
	
	private Date dernierAppelSite = null;	// Date à laquelle le parseur a contacté le site pour la dernière fois.
	
	/**
	 * Constructeur de l'objet.
	 */
	public ParseurPTVNet() {
		
		// Ajout des chaînes supportées (c'est en ajoutant cette ligne qu'on enrichit le système).
		listeChainesSupportees = new ArrayList<ChainePrecise>();
		// The first argument is the channel's number on the site, used in the URL. The name
		// supplies the id used as the URL's name segment and as the logo file name.
		listeChainesSupportees.add(new ChainePrecise(19, new Chaine("TF1")));
		listeChainesSupportees.add(new ChainePrecise(6, new Chaine("France 2")));
		listeChainesSupportees.add(new ChainePrecise(7, new Chaine("France 3")));
		listeChainesSupportees.add(new ChainePrecise(2, new Chaine("Canal +")));
		listeChainesSupportees.add(new ChainePrecise(8, new Chaine("France 4")));
		listeChainesSupportees.add(new ChainePrecise(9, new Chaine("France 5")));
		listeChainesSupportees.add(new ChainePrecise(1, new Chaine("Arte")));
		listeChainesSupportees.add(new ChainePrecise(12, new Chaine("M6")));
		listeChainesSupportees.add(new ChainePrecise(4, new Chaine("Direct 8")));
		listeChainesSupportees.add(new ChainePrecise(24, new Chaine("W9")));
		listeChainesSupportees.add(new ChainePrecise(21, new Chaine("TMC")));
		listeChainesSupportees.add(new ChainePrecise(14, new Chaine("NT1")));
		listeChainesSupportees.add(new ChainePrecise(13, new Chaine("NRJ 12")));
		listeChainesSupportees.add(new ChainePrecise(11, new Chaine("LCP - Public Sénat")));
		listeChainesSupportees.add(new ChainePrecise(25, new Chaine("BFM TV")));
		listeChainesSupportees.add(new ChainePrecise(30, new Chaine("I>Télé")));
		listeChainesSupportees.add(new ChainePrecise(28, new Chaine("Virgin 17")));
		listeChainesSupportees.add(new ChainePrecise(29, new Chaine("Gulli")));
	}
	
	/**
	 * Méthode qui vérifie que le parseur est disposé à gérer la chaîne passée en paramètres.
	 * @param chaine Chaîne qu'on veut vérifier.
	 * @return Vrai si la chaîne est gérée, faux sinon.
	 */
	public boolean chaineSupportee(Chaine chaine) {
		// Only the channel's id matters here, so the 0 site number has no effect on the result.
		ChainePrecise chainePrec = new ChainePrecise(0, chaine);
		return listeChainesSupportees.contains(chainePrec);
	}
	
	/**
	 * Accesseur du nom du parseur.
	 * @return Nom du parseur.
	 */
	public String getNom() {
		return "programme-tv.net";
	}

	/**
	 * Méthode retournant les informations sur les émissions d'une chaîne diffusées entre deux dates.
	 * @param chaine Chaîne sur laquelle rechercher les émissions.
	 * @param dateDebut Date de début de la collecte d'émissions.
	 * @param dateFin Date de fin de la collecte d'émissions.
	 * @return Liste d'émissions associée à la chaîne.
	 * @throws Erreurs.FormatSourceNonReconnu En cas de contenu inaccessible ou incompréhensible.
	 * @throws Erreurs.ChaineNonSupportee En cas de chaîne inconnue pour le parseur.
	 */
	public List<Emission> getProgramme(Chaine chaine, Date dateDebut, Date dateFin) throws Erreurs.FormatSourceNonReconnu, Erreurs.ChaineNonSupportee {
		ChainePrecise chainePrecTest = new ChainePrecise(0, chaine);
		int indexChaine = listeChainesSupportees.indexOf(chainePrecTest);
		// -1 means the channel is not in the list. It is checked before any network access.
		int idChaine = -1;
		if (indexChaine != -1) {
			ChainePrecise chainePrec = listeChainesSupportees.get(indexChaine);
			idChaine = chainePrec.idChaine;
		}
		
		if (idChaine == -1) {
			throw new Erreurs.ChaineNonSupportee(chaine, this);
		}
		
		Calendar calendrier = Calendar.getInstance(Locale.FRANCE);
		List<Emission> listeEmissions = new ArrayList<Emission>();
		
		// The loop starts at midnight of the first day and fetches whole-day pages. Emissions
		// outside dateDebut..dateFin are not filtered out afterwards.
		calendrier.setTime(dateDebut);
		calendrier.set(Calendar.HOUR_OF_DAY, 0);
		calendrier.set(Calendar.MINUTE, 0);
		calendrier.set(Calendar.SECOND, 0);
		calendrier.set(Calendar.MILLISECOND, 0);
		
		// Boucle sur les dates comprises dans la période
		while (!calendrier.getTime().after(dateFin)) {
			// Calendar.MONTH counts from 0, hence the +1.
			String dateFormatee = calendrier.get(Calendar.YEAR) + "-" + TorreVo.ajoutZero(2, calendrier.get(Calendar.MONTH) + 1) + "-" + TorreVo.ajoutZero(2, calendrier.get(Calendar.DATE));
			
			// replaceAll reads "$" and "\\" in the replacement specially. Ids derived from names
			// hold only letters and digits.
			String urlMod = urlInfos.replaceAll("(%DATE_JOUR)", dateFormatee);
			urlMod = urlMod.replaceAll("(%NOM_CHAINE)", chaine.getIdChaine());
			urlMod = urlMod.replaceAll("(%ID_CHAINE)", String.valueOf(idChaine));
			
			// On se fait passer pour un humain (ou plutôt un navigateur Internet) en laissant un délai entre chaque appel au site, avec de légères variations
			if (dernierAppelSite != null) {
				// The pause is 30 to 34 whole seconds, counted from the end of the previous
				// download. dernierAppelSite belongs to the instance, so the pause also applies
				// across calls, and only the first download starts at once. An interruption is
				// printed and the fetch goes ahead.
				long delaiAttente = 1000 * (30 + (long) (Math.random() * 5)) - ((new Date()).getTime() - dernierAppelSite.getTime());
				if (delaiAttente < 0)
					delaiAttente = 0;
				
				try {
					Thread.sleep(delaiAttente);
				}
				catch (Exception e) {
					System.out.println(e);
				}
			}

			// Connexion au site et récupération de la page HTML
			String contenu = "";
			
			try (InputStream flux = new URL(urlMod).openStream()) {
				
				// Each byte becomes one char, so multi-byte characters in the page come out as
				// several chars.
				int carLu = flux.read();
				while (carLu != -1) {
					contenu += (char)carLu;
					carLu = flux.read();
				}
			}
			catch (Exception e) {
				// Any failure to open or read ends the whole call, and the emissions already
				// gathered for earlier days are discarded.
				System.err.println(e);
				throw new Erreurs.FormatSourceNonReconnu(chaine, this, "Site injoignable");
			}
			
			// This is set after reading, so the next pause counts from the end of this download.
			dernierAppelSite = new Date();
			
			// Parsage des infos obtenues (tous les "div" ont la classe "surGrilleCourt")
			int nbrEmissionsTrouvees = 0;	// Nombre d'émissions repérées
			
			Pattern modeleCourt = Pattern.compile("<div\\s+class\\s*=\\s*\"\\s*surGrilleCourt\\s*\"\\s*>\\s*<span\\s+class\\s*=\\s*\"\\s*heure\\s*\"\\s*>\\s*([0-9]+)\\s*h\\s*<span\\s*>\\s*([0-9]+)\\s*</span>\\s*</span>\\s*<strong\\s*>\\s*(.*?)\\s*</strong\\s*>\\s*<em>\\s*(.*?)\\s*</em>\\s*</div>", Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.DOTALL);	// Infos d'une émission de longueur raisonnable
			Matcher resCourt = modeleCourt.matcher(contenu);
			
			while (resCourt.find()) {
				int heureDebut = Integer.parseInt(resCourt.group(1));
				int minuteDebut = Integer.parseInt(resCourt.group(2));
				
				Calendar calDebut = Calendar.getInstance();
				calDebut.set(calendrier.get(Calendar.YEAR), calendrier.get(Calendar.MONTH), calendrier.get(Calendar.DATE), heureDebut, minuteDebut);
				
				String titre = TorreVo.decodeHTML(resCourt.group(3));
				String categorie = TorreVo.decodeHTML(resCourt.group(4));
				
				listeEmissions.add(new Emission(titre, categorie, chaine, calDebut.getTime()));
				
				nbrEmissionsTrouvees ++;
			}
			
			// Parsage des infos obtenues (toutes les balises "p" ont un attribut "id" qui commence par "programme")
			Pattern modeleLong = Pattern.compile("<p[^>]*?id\\s*=\\s*\"\\s*programme[0-9]+\\s*\"[^>]*?>\\s*<a[^>]*?href\\s*=\\s*\"\\s*([^\"]*?)\\s*\"[^>]*?title\\s*=\\s*\"\\s*([^\"]*?(de\\s+(([0-9]+)\\s*h)?\\s*(([0-9]+)\\s*((&nbsp;)*\\s*mn)?)?\\s*\\))?)\\s*\"[^>]*?>\\s*(<img\\s+.*?/>\\s*)?<strong[^>]*?>\\s*<span[^>]*?>\\s*([0-9]+)\\s*h\\s*<span[^>]*?>\\s*([0-9]+)\\s*</span>\\s*</span>\\s*(.*?)\\s*</strong>\\s*(\\s*<em[^>]*?>(.*?)</em>\\s*)*</a>\\s*(<span\\s+[^>]*?class\\s*=\\s*\"\\s*formatGrille\\s*\"[^>]*?>.*?</span>)?\\s*</p>", Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.DOTALL);	// Infos d'une émission longue
			Matcher resLong = modeleLong.matcher(contenu);

			while (resLong.find()) {
				// The groups are: 1 link path, 2 title attribute (used as the description), 5 and
				// 7 duration hours and minutes, 11 and 12 start time, 13 title. Adding parentheses
				// to the pattern shifts these numbers.
				int heureDebut = Integer.parseInt(resLong.group(11));	// Le group(x) contient le x-ème emplacement entre paires de parenthèses
				int minuteDebut = Integer.parseInt(resLong.group(12));
				
				Calendar calDebut = Calendar.getInstance();
				calDebut.set(calendrier.get(Calendar.YEAR), calendrier.get(Calendar.MONTH), calendrier.get(Calendar.DATE), heureDebut, minuteDebut);
				
				// La durée est facultative : la date de fin n'est calculée que si une durée a été trouvée
				Calendar calFin = null;
				
				int heuresDuree = 0;
				int minutesDuree = 0;
				
				if (resLong.group(5) != null)
					heuresDuree = Integer.parseInt(resLong.group(5));	// S'il y a eu des heures de précisées
				
				if (resLong.group(7) != null)
					minutesDuree= Integer.parseInt(resLong.group(7));	// S'il y a eu des minutes de précisées
				
				// A missing duration, or one of 0 h 0 mn, leaves the end date unknown.
				if (heuresDuree > 0 || minutesDuree > 0) {
					calFin = Calendar.getInstance();
					// Calendar carries overflowing fields forward. For example, 23 h 30 plus 1 h
					// 45 gives 24 h 75, which becomes 01:15 the next day.
					calFin.set(calendrier.get(Calendar.YEAR), calendrier.get(Calendar.MONTH), calendrier.get(Calendar.DATE), heureDebut + heuresDuree, minuteDebut + minutesDuree);
				}
				
				String titre = TorreVo.decodeHTML(resLong.group(13));
				String description = TorreVo.decodeHTML(resLong.group(2));
				String lien = "http://www.programme-tv.net" + resLong.group(1);
				
				if (calFin != null)
					listeEmissions.add(new Emission(titre, description, lien, chaine, calDebut.getTime(), calFin.getTime()));
				else
					listeEmissions.add(new Emission(titre, description, lien, chaine, calDebut.getTime()));
				
				nbrEmissionsTrouvees ++;
			}
			
			// A day page with no recognised emission aborts the whole call, whatever earlier days
			// returned.
			if (nbrEmissionsTrouvees == 0) {
				throw new Erreurs.FormatSourceNonReconnu(chaine, this, "Format du site illisible");
			}
			// Fewer than 7 emissions is only logged; the day's results are kept.
			if (nbrEmissionsTrouvees < 7) {
				System.err.println("Moins de 7 émissions trouvées (" + nbrEmissionsTrouvees + ") pour la chaîne " + chaine.getNomChaine() + " le " + dateFormatee);
			}
			
			calendrier.add(Calendar.DAY_OF_MONTH, 1);	// Passage à la date suivante
		}
		
		// The short and long patterns append separately for each day, so the list must be sorted
		// by start before end dates are chained.
		Collections.sort(listeEmissions);
		
		// Chaque émission se termine au début de la suivante
		for (int i = 0; i < listeEmissions.size() - 1; i++) {
			listeEmissions.get(i).setDateFin(listeEmissions.get(i + 1).getDateDebut());
		}
		
		return listeEmissions;
	}
}
