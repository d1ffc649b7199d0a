package torreVo;

import java.util.Date;
import java.util.List;

/**
 * Interface de base pour les objets capables de parser le contenu d'une source et de récupérer les informations sur les émissions.
 */

public interface Parseur {
	
	/**
	 * Accesseur du nom du parseur.
	 * @return Nom du parseur.
	 */
	public String getNom();
	
	/**
	 * Méthode qui vérifie que le parseur est disposé à gérer la chaîne passée en paramètres.
	 * @param chaine Chaîne qu'on veut vérifier.
	 * @return Vrai si la chaîne est gérée, faux sinon.
	 */
	public boolean chaineSupportee(Chaine chaine);
	
	/**
	 * Méthode retournant les informations sur les émissions d'une chaîne diffusées entre deux dates.
	 * @param chaine Chaîne sur laquelle rechercher les émissions.
	 * @param dateDebut Date de début de la collecte d'émissions.
	 * @param dateFin Date de fin de la collecte d'émissions.
	 * @return Liste d'émissions associée à la chaîne.
	 * @throws Erreurs.FormatSourceNonReconnu En cas de contenu inaccessible ou incompréhensible.
	 * @throws Erreurs.ChaineNonSupportee En cas de chaîne inconnue pour le parseur.
	 */
	public List<Emission> getProgramme(Chaine chaine, Date dateDebut, Date dateFin) throws Erreurs.FormatSourceNonReconnu, Erreurs.ChaineNonSupportee;
}
