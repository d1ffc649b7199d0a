package torreVo;

/**
 * Classe contenant des exceptions courantes qui peuvent être déclenchées lors de l'extraction d'infos sur une chaîne.
 */

public class Erreurs {
	
	/**
	 * Exception déclenchée lorsqu'un parseur de sources d'infos n'est pas parvenu à récupérer les informations demandées (par ex. : format non reconnu).
	 */
	public static class FormatSourceNonReconnu extends Exception {
		
		private static final long serialVersionUID = 2L;
		
		private Chaine chaineEchec;
		private Parseur parseurEchec;
		private String raisonEchec;

		/**
		 * The reason is kept only in this field and shown by toString. No message is passed to
		 * Exception, so getMessage returns null.
		 */
		public FormatSourceNonReconnu(Chaine chaineEchec, Parseur parseurEchec, String raisonEchec) {
			this.chaineEchec = chaineEchec;
			this.parseurEchec = parseurEchec;
			this.raisonEchec = raisonEchec;
		}
		
		@Override
		public String toString() {
			// parseurEchec and chaineEchec must be non-null for this message. A null raisonEchec
			// prints as "null".
			return "Le parseur " + parseurEchec.getNom() + " n'a pas pu parser les infos sur la chaîne " + chaineEchec.toString() + " (" + raisonEchec + ").";
		}
	}
	
	/**
	 * Exception déclenchée lorsqu'un parseur de sources d'infos ne supporte pas une chaîne.
	 */
	public static class ChaineNonSupportee extends Exception {
		
		private static final long serialVersionUID = 3L;
		
		private Chaine chaineEchec;
		private Parseur parseurEchec;

		/**
		 * As above, the details appear only through toString, not through getMessage.
		 */
		public ChaineNonSupportee(Chaine chaineEchec, Parseur parseurEchec) {
			this.chaineEchec = chaineEchec;
			this.parseurEchec = parseurEchec;
		}
		
		@Override
		public String toString() {
			return "Le parseur " + parseurEchec.getNom() + " ne supporte pas la chaîne " + chaineEchec.toString() + ".";
		}
	}
}
