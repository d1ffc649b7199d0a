package torreVo;

import javax.swing.ImageIcon;

import tvOnResEl.TvOnResEl;

/**
 * Classe modélisant une chaîne avec laquelle un parseur peut contacter des sources de programme.
 */

public class Chaine {
	
	// Identifiant de la chaîne (permet de la différencier des autres).
	private String idChaine = null;
	
	// Nom de la chaîne.
	private String nomChaine = null;
	
	// Adresse complète (URL) de la chaîne (optionnelle).
	private String adresseChaine = null;
	
	// Icône utilisable pour afficher la chaîne dans l'interface graphique.
	private ImageIcon icone;
	
	// Drapeau indiquant si l'icône a été créé.
	private boolean iconeCreee = false;

	/**
	 * Constructeur de chaîne simple.
	 * @param nomChaine Nom de la chaîne (ne peut être null).
	 */
	public Chaine(String nomChaine) {
		// The id keeps only ASCII letters and digits, lowercased. For example, "Ab-C 1" gives
		// "abc1" and "Télé 5" gives "tl5", because accented letters are dropped. The id names the
		// logo file and fills the channel-name part of the site URL.
		idChaine = nomChaine.replaceAll("[^a-zA-Z0-9]+", "").toLowerCase();
		this.nomChaine = nomChaine;
	}
	
	/**
	 * Constructeur de chaîne à identifiant précis.
	 * @param idChaine Identifiant de la chaîne (ne peut être null).
	 * @param nomChaine Nom de la chaîne (ne peut être null).
	 */
	public Chaine(String idChaine, String nomChaine) {
		this.idChaine = idChaine;
		this.nomChaine = nomChaine;
	}
	
	/**
	 * Constructeur de chaîne avec URL.
	 * @param nomChaine Nom de la chaîne (ne peut être null).
	 * @param adresseChaine URL de la chaîne (ne peut être null).
	 * @param idChaine Identifiant de la chaîne (facultatif, généré automatiquement si null).
	 */
	public Chaine(String nomChaine, String adresseChaine, String idChaine) {
		// An id is derived only when it is null. An empty id is kept as given. If both id and name
		// are null, the id stays null, and equals and hashCode need a non-null id.
		if (idChaine == null && nomChaine != null) {
			idChaine = nomChaine.replaceAll("[^a-zA-Z0-9]+", "").toLowerCase();
		}
		this.idChaine = idChaine;
		this.nomChaine = nomChaine;
		this.adresseChaine = adresseChaine;
	}
	
	/**
	 * Accesseur de l'identifiant de la chaîne.
	 * @return Identifiant de la chaîne.
	 */
	public String getIdChaine() {
		return idChaine;
	}
	
	/**
	 * Accesseur du nom public de la chaîne.
	 * @return Nom de la chaîne.
	 */
	public String getNomChaine() {
		return nomChaine;
	}
	
	/**
	 * Accesseur de l'URL de la chaîne.
	 * @return URL de la chaîne.
	 */
	public String getAdresseChaine() {
		return adresseChaine;
	}
	
	/**
	 * Mutateur du nom public de la chaîne.
	 * @param nomChaine Nom de la chaîne.
	 */
	public void setNomChaine(String nomChaine) {
		this.nomChaine = nomChaine;
	}
	
	/**
	 * Mutateur de l'URL de la chaîne.
	 * @param adresseChaine URL de la chaîne.
	 */
	public void setAdresseChaine(String adresseChaine) {
		this.adresseChaine = adresseChaine;
	}
	
	/**
	 * Méthode générant une icône du logo de la chaîne. Utilisée notamment pour l'interface graphique.
	 * @return Objet ImageIcon utilisable pour représenter la chaîne (initialisé à partir du logo, ou du texte si le logo n'est pas retrouvé).
	 */
	public ImageIcon genererIcone() {
		// The icon is built at most once per object. The flag, not a null check on icone, records
		// this, so whatever creerIcone returns is reused on later calls.
		if (iconeCreee) {
			return icone;
		}
		else {
			icone = TvOnResEl.creerIcone("/logosChaines/" + idChaine + ".jpg", nomChaine);
			iconeCreee = true;
			return icone;
		}
	}
	
	/**
	 * Teste si deux objets de type Chaine sont identiques. Une chaine
	 * est la même uniquement si son identifiant correspond.
	 */
	@Override
	public boolean equals(Object objet) {
		// Only the id is compared. Two channels with different names but the same id are equal,
		// which is what the parser's lookups rely on.
		if (!objet.getClass().equals(this.getClass())) {
			return false;
		}
		
		Chaine objetMod = (Chaine)objet;
		return idChaine.equals(objetMod.idChaine);
	}
	
	/**
	 * Code de hachage, tiré de l'identifiant comme l'égalité.
	 */
	@Override
	public int hashCode() {
		return idChaine.hashCode();
	}
	
	/**
	 * Méthode "toString" de la classe.
	 * @return String contenant les infos de la chaîne.
	 */
	@Override
	public String toString() {
		return "Chaîne : " + nomChaine + " (identifiant : " + idChaine + ")";
	}
}
