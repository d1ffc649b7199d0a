package torreVo;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Classe permettant de traiter des dates par bloc de durée équivalente.
 */

public class IntervalleTemps {
	
	// Heure d'origine (à laquelle passe la première période).
	private int heureOrigine = 0;
	
	// Nombre d'heures sur lequel s'étale la période.
	private int nbrHeures = 4;
	
	// Date de début de la période.
	private Date dateDebut;
	
	// Date de fin de la période.
	private Date dateFin;
	
	/**
	 * Constructeur basique.
	 * @param date Date pour laquelle on souhaite connaître la période de temps.
	 * @param heureOrig Heure d'origine.
	 * @param nbrHeures Durée des périodes de temps.
	 */
	public IntervalleTemps(Date date, int heureOrig, int nbrHeures) {
		// Example with origin 6 and 4-hour periods. At 10:30, the origin is 06:00 the same day,
		// and 4.5 h / 4 h truncates to 1, so the period is 10:00 to 14:00. At 03:00, the origin
		// moves to 06:00 the previous day, and 21 h / 4 h gives 5, so the period is 02:00 to
		// 06:00.
		this.heureOrigine = heureOrig;
		this.nbrHeures = nbrHeures;
		
		Calendar calDate = Calendar.getInstance(Locale.FRANCE);
		calDate.setTime(date);
		
		Calendar calOrig = (Calendar)calDate.clone();
		calOrig.set(Calendar.HOUR_OF_DAY, heureOrigine);
		calOrig.set(Calendar.MINUTE, 0);
		calOrig.set(Calendar.SECOND, 0);
		calOrig.set(Calendar.MILLISECOND, 0);
		
		// Si l'heure d'origine est supérieure à l'heure actuelle, il faut revenir à la veille
		if (calOrig.after(calDate)) {
			// This steps back a fixed 86 400 000 ms rather than one calendar day. On a
			// daylight-saving change day, the origin then lands an hour off.
			calOrig.setTimeInMillis(calOrig.getTimeInMillis() - 86400000);
		}
		
		// nbrHeures must be at least 1, since 0 divides by zero. The millisecond product is int
		// arithmetic and overflows above 596 hours.
		long difference = (calDate.getTimeInMillis() - calOrig.getTimeInMillis()) / (nbrHeures * 60 * 60 * 1000);
		
		Calendar calDebut = (Calendar)calOrig.clone();
		calDebut.setTimeInMillis(calDebut.getTimeInMillis() + difference * nbrHeures * 60 * 60 * 1000);
		
		Calendar calFin = (Calendar)calDebut.clone();
		calFin.setTimeInMillis(calFin.getTimeInMillis() + nbrHeures * 60 * 60 * 1000);
		
		dateDebut = calDebut.getTime();
		dateFin = calFin.getTime();
	}
	
	/**
	 * Constructeur privé aux dates prédéterminées. Facilite la création des périodes suivantes et précédentes.
	 * @param dateDebut Début de la période.
	 * @param dateFin Fin de la période.
	 * @param heureOrig Heure d'origine.
	 * @param nbrHeures Durée des périodes.
	 */
	private IntervalleTemps(Date dateDebut, Date dateFin, int heureOrig, int nbrHeures) {
		this.dateDebut = dateDebut;
		this.dateFin = dateFin;
		
		this.heureOrigine = heureOrig;
		this.nbrHeures = nbrHeures;
	}
	
	/**
	 * Accesseur de la date de début de l'IntervalleTemps.
	 * @return Date de début.
	 */
	public Date getDateDebut() {
		return dateDebut;
	}
	
	/**
	 * Accesseur de la date de fin de l'IntervalleTemps.
	 * @return Date de fin.
	 */
	public Date getDateFin() {
		return dateFin;
	}
	
	/**
	 * Accesseur de l'heure d'origine de l'IntervalleTemps.
	 * @return Heure d'origine.
	 */
	public int getHeureOrigine() {
		return heureOrigine;
	}
	
	/**
	 * Accesseur du nombre d'heures dont dispose une période de temps.
	 * @return Nombre d'heures d'une période.
	 */
	public int getNbrHeures() {
		return nbrHeures;
	}
	
	/**
	 * Méthode retournant une période de temps précédant l'actuelle d'une durée équivalente.
	 * @return IntervalleTemps précédant l'actuelle.
	 */
	public IntervalleTemps getPrecedent() {
		Calendar calendrier = Calendar.getInstance(Locale.FRANCE);
		calendrier.setTime(dateDebut);
		// The new period ends exactly at the current start, so successive periods share their
		// boundaries.
		calendrier.setTimeInMillis(calendrier.getTimeInMillis() - nbrHeures * 60 * 60 * 1000);
		return new IntervalleTemps(calendrier.getTime(), dateDebut, heureOrigine, nbrHeures);
	}
	
	/**
	 * Méthode retournant une période de temps suivant l'actuelle d'une durée équivalente.
	 * @return IntervalleTemps suivant l'actuel.
	 */
	public IntervalleTemps getSuivant() {
		Calendar calendrier = Calendar.getInstance(Locale.FRANCE);
		calendrier.setTime(dateFin);
		calendrier.setTimeInMillis(calendrier.getTimeInMillis() + nbrHeures * 60 * 60 * 1000);
		return new IntervalleTemps(dateFin, calendrier.getTime(), heureOrigine, nbrHeures);
	}
	
	/**
	 * Méthode "equals" de la classe.
	 */
	@Override
	public boolean equals(Object objet) {
		if (objet == null || !objet.getClass().equals(this.getClass())) {
			return false;
		}
		
		IntervalleTemps intervalle = (IntervalleTemps)objet;
		// nbrHeures is not compared, but it follows from the two dates.
		if (intervalle.getDateDebut().equals(dateDebut) && intervalle.getDateFin().equals(dateFin) && intervalle.getHeureOrigine() == heureOrigine) {
			return true;
		}
		return false;
	}
}
