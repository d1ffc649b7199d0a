package torreVo;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

/**
 * Holds channels and emissions. The date range widens as emissions are added through
 * ajouterEmission.
 */
public class Programme {

    // -----------------------  VARIABLES ---------------------------------
    /** Liste des chaines du programme. **/
    private List<Chaine> listeChaines;
    /** Liste des émissions du programme. **/
    private List<Emission> listeEmissions;
    /** Date de début des émissions enregistrées. **/
    private Date dateDebut;
    /** Date de fin des émissions enregistrées. **/
    private Date dateFin;
    // ------------------------   CONSTRUCTEURS     -------------------------------------------

    /**
     * Construit le programme avec les chaines et les intervalles de temps donnés en utilisant les parseurs données.
     * @param dateDebut Date de début des émissions étudiées (minimum).
     * @param dateFin Date de fin des émissions étudiées (maximum).
     * @param listeChaines Liste des chaines à étudier.
     * @param listeParseurs Liste des parseurs à utiliser.
     */
    public Programme(Date dateDebut, Date dateFin, List<Chaine> listeChaines, List<Parseur> listeParseurs) {
        // The list is copied, so removing channels without emissions does not alter the caller's
        // list.
        this.listeChaines = new ArrayList<Chaine>(listeChaines);
        // Here the dates are the requested range and are not derived from the emissions. Emissions
        // added in this constructor skip ajouterEmission, so there is no duplicate check and no
        // widening of the range.
        this.dateDebut = dateDebut;
        this.dateFin = dateFin;
        this.listeEmissions = new ArrayList<Emission>();

        // pour chaque chaine (enlever la chaine de la liste si aucun parseur ne l'accepte)
        for (int indChaine = 0; indChaine < this.listeChaines.size(); indChaine++) {
            boolean infoRecup = false;
            Chaine chaineAct = this.listeChaines.get(indChaine);

            // chercher le parseur acceptant cette chaine
            for (int indParseur = 0; indParseur < listeParseurs.size() && !infoRecup; indParseur++) {
                Parseur parseurAct = listeParseurs.get(indParseur);
                // The first parser that both accepts the channel and succeeds wins. On a failure,
                // the next parser that accepts the channel is tried.
                if (parseurAct.chaineSupportee(chaineAct)) {
                    // info recuperées à l'aide du parseur
                    System.out.println("Programme de la chaîne " + chaineAct.getNomChaine() + "...");
                    try {
                        // The constructor blocks while each parser downloads. With the
                        // programme-tv.net parser, this means at least 30 s per day fetched.
                        List<Emission> listeRecue = parseurAct.getProgramme(chaineAct, dateDebut, dateFin);

                        // ajout des données trouvées
                        this.listeEmissions.addAll(listeRecue);
                        infoRecup = true;
                    } catch (Erreurs.FormatSourceNonReconnu e) {
                        System.err.println(e);
                    } catch (Erreurs.ChaineNonSupportee e) {
                        System.err.println("Parseur défectueux : " + e.toString());
                    }
                }
            }

            // chaine non trouvé => supprimer la chaine de la liste
            if (!infoRecup) {
                // Removing shifts the next channel into this index. The decrement makes sure it is
                // still visited.
                this.listeChaines.remove(indChaine);
                indChaine--;
                System.err.println("Impossible de récupérer les infos sur la chaîne " + chaineAct.toString() + ".");
            }
        }
    }

    /** Constructeur par défaut. **/
    public Programme() {
        this.listeChaines = new ArrayList<Chaine>();
        this.dateDebut = null;
        this.dateFin = null;
        this.listeEmissions = new ArrayList<Emission>();
    }

    // ------------------------------   METHODES  ---------------------------------------------------------------

    /**
     * Ajoute une chaine à la fin de la liste des chaines du programme.
     * @param chaine Chaine à ajouter.
     */
    public void ajouterChaine(Chaine chaine) {
        if (!this.listeChaines.contains(chaine)) {
            this.listeChaines.add(chaine);
        }
    }

    /**
     * Ajoute une émission à la fin de la liste des émissions du programme.
     * @param emission Emission à ajouter.
     */
    public void ajouterEmission(Emission emission) {
        // Duplicates, by Emission.equals, are ignored, and the range is widened only when an
        // emission is actually added.
        if (!this.listeEmissions.contains(emission)) {
            this.listeEmissions.add(emission);

            // modifier les dates du programmes
            if (this.dateDebut == null || this.dateDebut.after(emission.getDateDebut())) // date vide ou date de l'émission avant la date de début
            {
                this.dateDebut = emission.getDateDebut();
            }
            // An emission without an end date extends the range only up to its start.
            Date dateComp = emission.getDateFin();
            if (dateComp == null) {
                dateComp = emission.getDateDebut();
            }
            if (this.dateFin == null || this.dateFin.before(dateComp)) // date vide ou date de l'émission après la date de fin
            {
                this.dateFin = dateComp;
            }
            // ajouter la chaîne
            if (!this.listeChaines.contains(emission.getChaine())) {
                this.listeChaines.add(emission.getChaine());
            }
        }

    }

    /**
     * Ajoute un programme entier à la fin de ce programme.
     */
    public void ajouterProgramme(Programme programme) {
        // If this programme itself is passed, nothing is added, because every emission is already
        // contained.
        List<Emission> listeFusion = programme.getListeEmissions();

        for (int i = 0; i < listeFusion.size(); i++) {
            ajouterEmission(listeFusion.get(i));
        }
    }

    /**
     * Echappe les caractères spéciaux XML d'un texte (null reste null).
     */
    private static String echapperXml(String texte) {
        if (texte == null) {
            return null;
        }
        // "&" must be replaced first. Otherwise the entities produced by later replacements would
        // be escaped again, so "<" would become "&amp;lt;".
        return texte.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&apos;");
    }

    /**
     * Exporte les données de ce programme dans un fichier XmlTv.
     * @param nomFichier Nom du fichier
     */
    public void creerFichierXmlTV(String nomFichier) {
        System.out.println("Création du fichier XmlTv " + nomFichier + "...");
        Calendar calendrier = Calendar.getInstance(Locale.FRANCE);

        StringBuilder contenu = new StringBuilder(100000);

        // debut du document
        contenu.append("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>");
        // The generator name and idLangue are inserted unescaped, so they must not contain XML
        // special characters.
        contenu.append("<tv generator-info-name=\"" + TorreVo.nomGenerateurXmlTV + "\">");

        // majeure partie du document
        // chaines
        for (int i = 0; i < listeChaines.size(); i++) {
            Chaine chaineAct = listeChaines.get(i);
            contenu.append("\n\t<channel id=\"" + echapperXml(chaineAct.getIdChaine()) + "\">");
            contenu.append("\n\t\t<display-name lang=\"" + TorreVo.idLangue + "\">" + echapperXml(chaineAct.getNomChaine()) + "</display-name>");
            contenu.append("\n\t</channel>");
        }

        // emissions
        for (int i = 0; i < listeEmissions.size(); i++) {
            Emission emissionAct = listeEmissions.get(i);
            String chaineDateDebut, chaineDateFin;
            // extraction de la date de la chaine formatée de début
            calendrier.setTime(emissionAct.getDateDebut());
            // The XMLTV time is yyyyMMddHHmm with no zone offset, computed in the JVM's default
            // time zone. For example, 9:05 ends in "0905".
            chaineDateDebut = calendrier.get(Calendar.YEAR) + "" + TorreVo.ajoutZero(2, calendrier.get(Calendar.MONTH) + 1)
                    + "" + TorreVo.ajoutZero(2, calendrier.get(Calendar.DAY_OF_MONTH)) + ""
                    + TorreVo.ajoutZero(2, calendrier.get(Calendar.HOUR_OF_DAY)) + "" + TorreVo.ajoutZero(2, calendrier.get(Calendar.MINUTE));

            // extraction de la date formatée de fin
            chaineDateFin = null;
            if (emissionAct.getDateFin() != null) {
                calendrier.setTime(emissionAct.getDateFin());
                chaineDateFin = calendrier.get(Calendar.YEAR) + "" + TorreVo.ajoutZero(2, calendrier.get(Calendar.MONTH) + 1)
                        + "" + TorreVo.ajoutZero(2, calendrier.get(Calendar.DAY_OF_MONTH)) + ""
                        + TorreVo.ajoutZero(2, calendrier.get(Calendar.HOUR_OF_DAY)) + "" + TorreVo.ajoutZero(2, calendrier.get(Calendar.MINUTE));
            }

            // ligne <programme>
            if (chaineDateFin != null) {
                // The stop attribute is written only when an end date exists.
                contenu.append("\n\t<programme start=\"" + chaineDateDebut + "\" stop=\"" + chaineDateFin + "\" "
                        + "channel=\"" + echapperXml(emissionAct.getChaine().getIdChaine()) + "\">");
            } else {
                contenu.append("\n\t<programme start=\"" + chaineDateDebut + "\" channel=\"" + echapperXml(emissionAct.getChaine().getIdChaine()) + "\">");
            }
            contenu.append("\n\t\t<title lang=\"" + TorreVo.idLangue + "\">" + echapperXml(emissionAct.getTitre()) + "</title>");
            if (emissionAct.getLien() != null) {
                contenu.append("\n\t\t<url>" + echapperXml(emissionAct.getLien()) + "</url>");
            }
            // balise <desc>
            contenu.append("\n\t\t<desc lang=\"" + TorreVo.idLangue + "\">");
            contenu.append("\n\t\t\t" + echapperXml(emissionAct.getDescription()));
            contenu.append("\n\t\t</desc>");
            contenu.append("\n\t</programme>");
        }

        // fin du document
        contenu.append("\n</tv>");

        // écriture dans un fichier
        File ficAEcrire = new File(nomFichier);
        try {
            // An existing file with this name is overwritten.
            FileOutputStream flux = new FileOutputStream(ficAEcrire);
            try {
                // conversion du type StringBuilder en bytes
                flux.write(contenu.toString().getBytes("UTF-8"));
                // Here "ko" means 1000 bytes, rounded down. For example, 153999 bytes is shown as
                // 153.
                System.out.println("Fichier de " + (ficAEcrire.length() / 1000) + " ko créé.");

                // Below 100000 bytes, only a warning is printed and the file is kept.
                if (ficAEcrire.length() < 100000) {
                    System.err.println("Le fichier " + nomFichier + " semble trop petit : "
                            + (ficAEcrire.length() / 1000));
                }

            } catch (IOException e) {
                System.err.println("Erreur d'écriture dans le fichier : " + e.toString());
            } finally {
                // fermeture du fichier
                try {
                    flux.close();
                } catch (IOException e) {
                }
            }
        } catch (FileNotFoundException e) {
            System.err.println("Le fichier ne peut être créé : " + e.toString());
        }
    }

    // ---------------   GETTERS ET SETTERS   -------------------------------

    /**
     * Retourne la date de début du programme.
     * @return Date de début des émissions du programme. NULL si aucune émission n'est enregistrée.
     */
    public Date getDateDebut() {
        return dateDebut;
    }

    /**
     * Retourne la date de fin du programme.
     * @return Date de fin des émissions du programme. NULL si aucune émission n'est enregistrée.
     */
    public Date getDateFin() {
        return dateFin;
    }

    /**
     * Retourne la liste des chaines traitées du programme.
     * @return Liste des chaines.
     */
    public List<Chaine> getListeChaines() {
        // The live list is returned, so changes made by a caller alter this programme.
        return listeChaines;
    }

    /**
     * Retourne la liste des émissions enregistrées du programme (toutes les chaines).
     * @return Liste des émissions du programme.
     */
    public List<Emission> getListeEmissions() {
        return getListeEmissions(null);
    }

    /**
     * Retourne la liste des émissions enregistrées du programme pour cette chaines.
     * @param chaine Chaîne demandée. null pour obtenir toutes les émissions.
     * @return Liste des émissions du programme.
     */
    public List<Emission> getListeEmissions(Chaine chaine) {
        //si la chaine spécifiée est null => retourner toutes les émissions
        if (chaine == null) {
            // The live list is returned, so changes made by a caller alter this programme without
            // the checks of ajouterEmission.
            return this.listeEmissions;
        } else {
            List<Emission> resultat = new ArrayList<Emission>();
            for (int i = 0; i < this.listeEmissions.size(); i++) {
                if (this.listeEmissions.get(i).getChaine().equals(chaine)) {
                    resultat.add(this.listeEmissions.get(i));
                }
            }
            return resultat;
        }
    }

    /**
     * Retourne la liste des émissions enregistrées du programme pour une chaine et pour un intervalle de temps spécifique.
     * @param chaine Chaîne demandée.
     * @param intervalle Intervalle de temps demandé.
     * @return Liste des émissions du programme.
     */
    public List<Emission> getListeEmissions(Chaine chaine, IntervalleTemps intervalle) {
        Date dateDebut = intervalle.getDateDebut(),
                dateFin = intervalle.getDateFin();

        Emission emissionAct;
        List<Emission> resultat = new ArrayList<Emission>();
        for (int i = 0; i < this.listeEmissions.size(); i++) {
            emissionAct = this.listeEmissions.get(i);
            // This keeps emissions that overlap the interval, with strict comparisons. For an
            // interval of 20:00-21:00, an emission of 19:30-20:00 is excluded because its end is
            // not after 20:00. An emission with no end that starts exactly at 20:00 is also
            // excluded.
            if (emissionAct.getChaine().equals(chaine)
                    && ((emissionAct.getDateFin() == null && emissionAct.getDateDebut().after(dateDebut))
                    || (emissionAct.getDateFin() != null && emissionAct.getDateFin().after(dateDebut)))
                    && emissionAct.getDateDebut().before(dateFin)) {
                resultat.add(emissionAct);
            }
        }
        return resultat;
    }

    /**
     * Retourne l'emission en cours pour une chaine.
     * @param chaine Chaine
     * @return Emission en cours.
     */
    public Emission getEmission(Chaine chaine) {
        return getEmission(chaine, null);
    }

    /**
     * Retourne l'emission en cours pour une chaine et pour un temps précis.
     * @param chaine Chaine
     * @param date Date demandée (NULL si il s'agit de la date actuelle).
     * @return Emission en cours.
     */
    public Emission getEmission(Chaine chaine, Date date)
    {
        if (date == null) {
            date = new Date();
        }

        // recherche de l'émission en cours
        List<Emission> listeEmissionsTest = new ArrayList<Emission>(this.listeEmissions);
        // The copy is sorted in reverse of Emission's natural order. The first match in this order
        // is returned, and the stored list keeps its order.
        Collections.sort(listeEmissionsTest, Collections.reverseOrder());
        for (int i = 0; i < listeEmissionsTest.size(); i++) {
            Emission emission = listeEmissionsTest.get(i);
            // A start equal to the date counts as in progress, but an end equal to the date does
            // not.
            if (emission.getChaine().equals(chaine) && !emission.getDateDebut().after(date)
                    && (emission.getDateFin() == null || emission.getDateFin().after(date))) {
                return emission;
            }
        }

        // émission non trouvée
        return null;
    }

    /**
     * Retourne l'emission suivante pour cette chaine.
     * @param emissionPrec Emission précédente.
     * @return Emission suivante sur la même chaine. null si il n'en existe pas
     */
    public Emission getEmissionSuivante(Emission emissionPrec) {
        Date date = emissionPrec.getDateDebut();
        Chaine chaine = emissionPrec.getChaine();

        // chercher l'émission précédente
        // recherche de l'émission en cours
        List<Emission> listeEmissionsTest = new ArrayList<Emission>(this.listeEmissions);
        Collections.sort(listeEmissionsTest, Collections.reverseOrder());

        int indEmission = -1;

        // This finds the emission in progress at emissionPrec's start, which is normally
        // emissionPrec itself.
        for (int i = 0; i < listeEmissionsTest.size() && indEmission == -1; i++) {
            Emission emission = listeEmissionsTest.get(i);
            if (emission.getChaine().equals(chaine) && !emission.getDateDebut().after(date)
                    && (emission.getDateFin() == null || emission.getDateFin().after(date))) {
                indEmission = i;
            }
        }

        // si émission non trouvée
        if (indEmission == -1) {
            return null;
        }

        // retour de la prochaine émission sur la même chaine
        for (int i = indEmission - 1; i >= 0; i--) {
            if (listeEmissionsTest.get(i).getChaine().equals(chaine)) {
                return listeEmissionsTest.get(i);
            }
        }

        return null;
    }

    /**
     * Met sous forme de chaîne ce programme.
     * @return Chaine au format "Programme de XXXX à XXXXX".
     */
    public String toString() {
        String chaineRetour = "Programme de " + this.dateDebut + " à " + this.dateFin + " : \nChaînes : ";

        // chaines
        for (int i = 0; i < listeChaines.size(); i++) {
            chaineRetour += listeChaines.get(i).toString();
        }

        // emissions
        chaineRetour += "\nEmissions : ";
        for (int i = 0; i < listeEmissions.size(); i++) {
            chaineRetour += listeEmissions.get(i).toString();
        }

        return chaineRetour;
    }

    /**
     * Test l'égalité d'un objet transmis avec ce programme.
     * @param objet Objet de type Programme à tester.
     * @return Vrai si les deux programmes possèdent strictement les mêmes données.
     */
    public boolean equals(Object objet) {
        if (objet.getClass().equals(this.getClass())) {
            // égalité de la plage de temps analysée
            Programme objetMod = (Programme) objet;
            // Objects.equals covers the null dates left by the default constructor.
            if (Objects.equals(objetMod.getDateDebut(), this.dateDebut) && Objects.equals(objetMod.getDateFin(), this.dateFin)) {
                // égalité des nombres de chaines et des nombres d'émissions
                if (objetMod.getListeChaines().size() != this.listeChaines.size()) {
                    return false;
                }

                if (objetMod.getListeEmissions().size() != this.listeEmissions.size()) {
                    return false;
                }

                // égalité des chaines et des émissions contenues
                if (!objetMod.getListeChaines().containsAll(this.listeChaines)
                        || !objetMod.getListeEmissions().containsAll(this.listeEmissions)) {
                    return false;
                }

                // conclusion
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }
    
}
