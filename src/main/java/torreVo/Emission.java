package torreVo;

import java.util.Date;
import java.util.Objects;

/**
 * Classe modélisant une émission susceptible d'être produite par une chaîne et d'intéresser l'utilisateur.
 */

public class Emission implements Comparable<Emission> {
	
	// Titre de l'émission (peut être null si inconnu).
	private String titre;
	
	// Description/résumé de l'émission (peut être null si inconnu).
	private String description;
	
	// Lien URL permettant de retrouver des infos sur l'émission (peut être null si inconnu).
	private String lien;
	
	// Chaîne sur laquelle sera diffusée l'émission (jamais null).
	private Chaine chaine;
	
	// Date à laquelle démarre l'émission (jamais null).
	private Date dateDebut;
	
	// Date à laquelle se termine l'émission (peut être null si inconnue).
	private Date dateFin;
	
	/**
	 * Constructeur avec date de fin.
	 * @param titre Titre de l'émission (ne peut être null).
	 * @param description Résumé de l'émission (ne peut être null).
	 * @param lien Adresse URL associée à l'émission (facultative).
	 * @param chaine Chaîne sur laquelle l'émission est diffusée (ne peut être null).
	 * @param dateDebut Date de démarrage de l'émission (ne peut être null).
	 * @param dateFin Date de fin de l'émission (facultative).
	 */
	public Emission(String titre, String description, String lien, Chaine chaine, Date dateDebut, Date dateFin) {
		// The arguments are stored as given. Nothing checks the nulls the parameter comments
		// forbid.
		this.titre = titre;
		this.description = description;
		this.lien = lien;
		this.chaine = chaine;
		this.dateDebut = dateDebut;
		this.dateFin = dateFin;
	}
	
	/**
	 * Constructeur avec date de fin mais sans lien.
	 * @param titre Titre de l'émission (ne peut être null).
	 * @param description Résumé de l'émission (ne peut être null).
	 * @param chaine Chaîne sur laquelle l'émission est diffusée (ne peut être null).
	 * @param dateDebut Date de démarrage de l'émission (ne peut être null).
	 * @param dateFin Date de fin de l'émission (facultative).
	 */
	public Emission(String titre, String description, Chaine chaine, Date dateDebut, Date dateFin) {
		this.titre = titre;
		this.description = description;
		this.chaine = chaine;
		this.dateDebut = dateDebut;
		this.dateFin = dateFin;
	}
	
	/**
	 * Constructeur d'une émission inconnue (utilisé pour remplir des cases vides sur le programme).
	 * @param chaine Chaîne à laquelle correspond l'inconnue.
	 * @param dateDebut Date de début supposée.
	 * @param dateFin Date de fin supposée.
	 */
	public Emission(Chaine chaine, Date dateDebut, Date dateFin) {
		// Title, description and link stay null here. equals handles this through Objects.equals.
		this.chaine = chaine;
		this.dateDebut = dateDebut;
		this.dateFin = dateFin;
	}
	
	/**
	 * Constructeur sans date de fin.
	 * @param titre Titre de l'émission (ne peut être null).
	 * @param description Résumé de l'émission (ne peut être null).
	 * @param lien Adresse URL associée à l'émission (facultative).
	 * @param chaine Chaîne sur laquelle l'émission est diffusée (ne peut être null).
	 * @param dateDebut Date de démarrage de l'émission (ne peut être null).
	 */
	public Emission(String titre, String description, String lien, Chaine chaine, Date dateDebut) {
		// The end date stays null until setDateFin is called. The parser sets it from the next
		// emission's start.
		this.titre = titre;
		this.description = description;
		this.lien = lien;
		this.chaine = chaine;
		this.dateDebut = dateDebut;
	}
	
	/**
	 * Constructeur sans date de fin et sans lien.
	 * @param titre Titre de l'émission (ne peut être null).
	 * @param description Résumé de l'émission (ne peut être null).
	 * @param chaine Chaîne sur laquelle l'émission est diffusée (ne peut être null).
	 * @param dateDebut Date de démarrage de l'émission (ne peut être null).
	 */
	public Emission(String titre, String description, Chaine chaine, Date dateDebut) {
		this.titre = titre;
		this.description = description;
		this.chaine = chaine;
		this.dateDebut = dateDebut;
	}
	
	/**
	 * Accesseur du titre de l'émission.
	 * @return Titre de l'émission (si inconnu : null).
	 */
	public String getTitre() {
		return titre;
	}
	
	/**
	 * Accesseur du résumé de l'émission.
	 * @return Résumé de l'émission (si inconnu : null).
	 */
	public String getDescription() {
		return description;
	}
	
	/**
	 * Accesseur de la chaîne sur laquelle l'émission est diffusée.
	 * @return Chaîne sur laquelle l'émission est diffusée (jamais null).
	 */
	public Chaine getChaine() {
		return chaine;
	}
	
	/**
	 * Accesseur de la date de démarrage de l'émission.
	 * @return Date de démarrage de l'émission (jamais null).
	 */
	public Date getDateDebut() {
		return dateDebut;
	}
	
	/**
	 * Accesseur de la date de fin de l'émission.
	 * @return Date de fin de l'émission (si inconnue : null).
	 */
	public Date getDateFin() {
		return dateFin;
	}
	
	/**
	 * Accesseur du lien de l'émission.
	 * @return Lien URL associé à l'émission (si aucun : null).
	 */
	public String getLien() {
		return lien;
	}
	
	/**
	 * Mutateur du titre de l'émission.
	 * @param titre Nouveau titre de l'émission.
	 */
	public void setTitre(String titre) {
		this.titre = titre;
	}
	
	/**
	 * Mutateur de la description de l'émission.
	 * @param description Nouvelle description de l'émission.
	 */
	public void setDescription(String description) {
		this.description = description;
	}
	
	/**
	 * Mutateur du lien de l'émission.
	 * @param lien Nouveau lien (peut être null).
	 */
	public void setLien(String lien) {
		this.lien = lien;
	}
	
	/**
	 * Mutateur de la date de fin de l'émission.
	 * @param dateFin Nouvelle date de fin.
	 */
	public void setDateFin(Date dateFin) {
		// The parser overwrites any end date already set here with the start of the following
		// emission.
		this.dateFin = dateFin;
	}
	
	/**
	 * Méthode qui teste si deux émissions sont identiques. Deux émissions sont
	 * identiques si elles ont le même titre, la même chaîne et la même description.
	 */
	@Override
	public boolean equals(Object objet) {
		if (!objet.getClass().equals(this.getClass())) {
			return false;
		}
		
		Emission objetMod = (Emission)objet;
		// Dates and link are not compared. The same title, description and channel at two
		// different times count as equal. The channel is compared by its id only.
		if (Objects.equals(titre, objetMod.titre) && Objects.equals(description, objetMod.description) && chaine.equals(objetMod.chaine)) {
			return true;
		}
		return false;
	}
	
	/**
	 * Méthode "toString" de la classe.
	 * @return Retourne les informations de l'émission.
	 */
	@Override
	public String toString() {
		// Only dateFin may be null here. A null dateDebut or chaine throws.
		return "Emission de " + dateDebut.toString() + " à " + (dateFin == null ? "date inconnue" : dateFin.toString()) + " : " + titre + " (description : " + description + ", " + chaine.toString() + ")";
	}

	/**
	 * Méthode permettant la comparaison entre deux émissions (et donc leur comparaison chronologique).
	 * @return 1 si l'émission suit la date de l'objet d'émission fourni, 0 si les dates sont égales, -1 sinon.
	 */
	public int compareTo(Emission objet) {
		// The order uses the start date only, separately from equals. Two emissions with the same
		// start compare as 0 even when their titles differ. Both start dates must be non-null.
		return dateDebut.compareTo(objet.getDateDebut());
	}
}
