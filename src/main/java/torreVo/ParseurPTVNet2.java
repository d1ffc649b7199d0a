/*
 * Fetches one web page per day and channel, pulls broadcasts out of its HTML with regular
 * expressions and returns them as Emission objects, for the channels held in a fixed table of
 * channel and numeric id pairs. chaineSupportee and getProgramme both look a Chaine up in that
 * table through ChainePrecise, whose equality ignores the numeric id. getProgramme walks day by
 * day from dateDebut to dateFin and builds each page address from a template. It waits between
 * downloads using the time of the last download, which the instance keeps across calls, then
 * parses two listing layouts. At the end the collected broadcasts are sorted and each end time is
 * taken from the following start.
 */
package torreVo;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ParseurPTVNet2 implements Parseur {

    // -------------   VARIABLES   --------------------

    private class ChainePrecise {

        /**
         * Numeric id put in place of %ID_CHAINE in the page address; equals does not look at it.
         */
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

        /**
         * Two entries are equal when their Chaine objects are equal, whatever their ids, so a
         * probe built with id 0 finds the real entry through contains or indexOf.
         */
        public boolean equals(Object objet) {
            if (objet.getClass().equals(this.getClass())) {
                ChainePrecise objetMod = (ChainePrecise) objet;
                return this.chaine.equals(objetMod.getChaine());
            } else {
                return false;
            }
        }
    }

    /**
     * Filled once by the constructor; lookups through contains and indexOf stop at the first entry
     * whose Chaine equals the one asked for.
     */
    private List<ChainePrecise> listeChainesSupportees;
    /**
     * Template whose three placeholders are replaced for each day in getProgramme: the formatted
     * day, the Chaine's getIdChaine value and the numeric id from the table.
     */
    private String urlInfos = "http://www.programme-tv.net/chaine/%DATE_JOUR/programme-%NOM_CHAINE-%ID_CHAINE.html";
    /**
     * Time of the last successful download, kept between calls so the wait also applies across
     * separate getProgramme calls on the same instance; null until the first download.
     */
    private Date dernierAppelSite = null;

    // defaut
    public ParseurPTVNet2() {
        // Each pair links a Chaine to the number written into %ID_CHAINE when that channel's pages
        // are fetched.
        listeChainesSupportees = new ArrayList<ChainePrecise>();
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
        listeChainesSupportees.add(new ChainePrecise(22, new Chaine("TPS Star")));
        listeChainesSupportees.add(new ChainePrecise(15, new Chaine("Paris Premiere")));
        listeChainesSupportees.add(new ChainePrecise(37, new Chaine("Canal + Sport")));
    }

    // -------------------------   METHODES   ----------------------------------------

    public boolean chaineSupportee(Chaine chaine) {
        // The id 0 is only a probe value, since equality compares the Chaine alone.
        ChainePrecise chainePrec = new ChainePrecise(0, chaine);
        return listeChainesSupportees.contains(chainePrec);
    }

    public String getNom() {
        return "programme-tv.net2";
    }

    public List<Emission> getProgramme(Chaine chaine, Date dateDebut, Date dateFin) throws Erreurs.FormatSourceNonReconnu, Erreurs.ChaineNonSupportee
    {
        int idChaine;

        // recherche de l'id de la chaine
        ChainePrecise chainePrecTest = new ChainePrecise(0, chaine);
        // indexOf uses ChainePrecise.equals, so the entry found carries the numeric id for this
        // Chaine; -1 means the channel is not in the table.
        int indChainePrec = listeChainesSupportees.indexOf(chainePrecTest);
        if (indChainePrec == -1) {
            throw new Erreurs.ChaineNonSupportee(chaine, this);
        }
        ChainePrecise chainePrec = listeChainesSupportees.get(indChainePrec);
        idChaine = chainePrec.idChaine;

        // chaine non-trouvée
        if (idChaine == -1) {
            throw new Erreurs.ChaineNonSupportee(chaine, this);
        }

        // creation du calendrier contenant la date debut
        Calendar calendrier = Calendar.getInstance(Locale.FRANCE);
        List<Emission> listeEmissions = new ArrayList<Emission>();
        calendrier.setTime(dateDebut);
        // The calendar is moved to midnight of dateDebut's day so the loop fetches whole days:
        // with dateDebut at 14:00 on day D and dateFin at 09:00 on day D+1, midnight of D and of
        // D+1 are not after dateFin, so two pages are read, and the loop stops at midnight of D+2.
        calendrier.set(Calendar.HOUR_OF_DAY, 0);
        calendrier.set(Calendar.MINUTE, 0);
        calendrier.set(Calendar.SECOND, 0);
        calendrier.set(Calendar.MILLISECOND, 0);

        // boucle allant du jour de la date de début au jour de la date de fin
        while (!calendrier.getTime().after(dateFin)) {
            // extraction de la date
            String dateFormatee;
            // Calendar.MONTH is zero-based, hence the +1; the result, year-month-day, is the text
            // put in place of %DATE_JOUR.
            dateFormatee = calendrier.get(Calendar.YEAR) + "-" + TorreVo.ajoutZero(2, calendrier.get(Calendar.MONTH) + 1)
                    + "-" + TorreVo.ajoutZero(2, calendrier.get(Calendar.DAY_OF_MONTH));

            // creation de l'url en insérant les valeurs
            String urlMod = urlInfos.replaceAll("(%DATE_JOUR)", dateFormatee);
            urlMod = urlMod.replaceAll("(%NOM_CHAINE)", chaine.getIdChaine());
            urlMod = urlMod.replaceAll("(%ID_CHAINE)", String.valueOf(idChaine));

            // download : on doit attendre minimum 30 secondes entre les téléchargements 
            if (dernierAppelSite != null) {
                // The target gap is 30 s plus a random whole 0 to 4 s, minus the time already
                // elapsed: for a random part of 2 and a last download 12 s ago, (30 + 2) * 1000 -
                // 12000 = 20000 ms of sleep; a negative result is clamped to 0 because
                // Thread.sleep rejects negative values.
                long delaiAttente = (30 + (long) (Math.random() * 5)) * 1000 - (new Date().getTime() - dernierAppelSite.getTime());
                if (delaiAttente < 0) {
                    delaiAttente = 0;
                }

                try {
                    // An interruption is only printed; the download then goes ahead without the
                    // rest of the wait.
                    Thread.sleep(delaiAttente);
                } catch (Exception e) {
                    System.out.println(e);
                }
            }

            // téléchargement
            String contenu = "";
            // The page is read one character at a time as UTF-8; any failure ends the whole call
            // with FormatSourceNonReconnu, drops the broadcasts gathered for earlier days and
            // leaves dernierAppelSite unchanged.
            try (InputStream flux = new URL(urlMod).openStream(); InputStreamReader lecteur = new InputStreamReader(flux, "UTF-8")) {
                int carLu = lecteur.read();
                while (carLu != -1) {
                    contenu += (char) carLu;
                    carLu = lecteur.read();
                }
            } catch (Exception e) {
                System.err.println(e);
                throw new Erreurs.FormatSourceNonReconnu(chaine, this, "Site injoignable");
            }

            // noter l'heure du dernier téléchargement
            dernierAppelSite = new Date();

            // traitement des infos 
            int nbrEmissionsTrouvees = 0;

            // recherche des emissions décrites de manière courte
            Pattern modeleCourt = Pattern.compile("<li>\\s*<span\\s+class\\s*=\\s*\"\\s*heure\\s*\">\\s*([0-9]{1,2})\\s*:\\s*([0-9]{1,2})\\s*<\\/span>\\s*<p>\\s*(\\S[^>]*?)\\s*<\\/p>\\s*<\\/li>", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
            // Short entries carry only an hour, a minute and a plain text without '>' inside the
            // paragraph; that text becomes both title and category, and no end time or link is set
            // here.
            Matcher resCourt = modeleCourt.matcher(contenu);

            while (resCourt.find()) {
                // extraction heure, minute
                int heureDebut = Integer.parseInt(resCourt.group(1));
                int minuteDebut = Integer.parseInt(resCourt.group(2));

                // Each start is placed on the page's day with the parsed hour and minute, whatever
                // that hour is.
                Calendar calDebut = Calendar.getInstance();
                calDebut.set(calendrier.get(Calendar.YEAR), calendrier.get(Calendar.MONTH), calendrier.get(Calendar.DAY_OF_MONTH),
                        heureDebut, minuteDebut);

                // extraction titre, categorie
                String titre = TorreVo.decodeHTML(resCourt.group(3));
                String categorie = titre;

                // creation de l'emission
                listeEmissions.add(new Emission(titre, categorie, chaine, calDebut.getTime()));
                nbrEmissionsTrouvees++;
            }

            // reconnaissance des emissions décrites de manière longue
            Pattern modeleLong = Pattern.compile("<li(\\s+class\\s*=\\s*\"avecImage\"\\s*)?>\\s*<span\\s+class\\s*=\\s*\"heure\"\\s*>\\s*([0-9]{1,2})\\s*:\\s*([0-9]{1,2})\\s*</span>\\s*<p>\\s*<a\\s+href\\s*=\\s*\"([^\"]+)\"\\s*>\\s*(<img\\s+[^>]*>\\s*)?(\\S[^>]*?)\\s*<\\/a>\\s*<em>\\s*(\\S[^>]*?)\\s*\\(\\s*(([0-9]{1,2})\\s*h\\s*)?([0-9]{1,2})?(\\s*mn)?\\s*\\)\\s*<\\/em>\\s*<\\/p>\\s*<\\/li>", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
            // Groups used below: 2 and 3 give the start hour and minute, 4 the link, 6 the title,
            // 7 the text before the duration in brackets, 9 the optional hours and 10 the optional
            // minutes; groups 1, 5, 8 and 11 only take up optional markup or units.
            Matcher resLong = modeleLong.matcher(contenu);

            while (resLong.find()) {
                // extraction heure, minute
                int heureDebut = Integer.parseInt(resLong.group(2));
                int minuteDebut = Integer.parseInt(resLong.group(3));

                Calendar calDebut = Calendar.getInstance();
                calDebut.set(calendrier.get(Calendar.YEAR), calendrier.get(Calendar.MONTH), calendrier.get(Calendar.DAY_OF_MONTH),
                        heureDebut, minuteDebut);

                Calendar calFin = null;

                // heures de fin
                int heuresDuree = 0;
                int minutesDuree = 0;
                // A missing part of the duration counts as 0, so "(45 mn)" gives 0 h 45 and "(2
                // h)" gives 2 h 0.
                if (resLong.group(9) != null) {
                    heuresDuree = Integer.parseInt(resLong.group(9));
                }
                if (resLong.group(10) != null) {
                    minutesDuree = Integer.parseInt(resLong.group(10));
                }
                // With no duration above zero calFin stays null and the shorter Emission
                // constructor is used.
                if (heuresDuree > 0 || minutesDuree > 0) {
                    calFin = Calendar.getInstance();
                    // Hours and minutes are added without carrying, and the lenient Calendar from
                    // getInstance normalises them: a start of 20:45 with 1 h 30 gives hour 21,
                    // minute 75, read back as 22:15, and a sum past 23 h moves to the next day.
                    calFin.set(calendrier.get(Calendar.YEAR), calendrier.get(Calendar.MONTH), calendrier.get(Calendar.DAY_OF_MONTH),
                            heureDebut + heuresDuree, minuteDebut + minutesDuree);
                }
                // extraction titre, description, lien
                String titre = TorreVo.decodeHTML(resLong.group(6));
                String description = TorreVo.decodeHTML(resLong.group(7));
                String lien = resLong.group(4);
                // Only links starting with '/' are made absolute; others are kept as found.
                if (lien.indexOf('/') == 0) // si le lien est du type "/chaine/tv-maniacs..." il faut ajouter "http://www.programme-tv.net" devant
                {
                    lien = "http://www.programme-tv.net" + lien;
                }

                // creation de l'emission
                if (calFin != null) {
                    listeEmissions.add(new Emission(titre, description, lien, chaine, calDebut.getTime(), calFin.getTime()));
                } else {
                    listeEmissions.add(new Emission(titre, description, lien, chaine, calDebut.getTime()));
                }
                nbrEmissionsTrouvees++;
            }


            // affichage du nombre d'emissions trouvees
            if (nbrEmissionsTrouvees == 0) {
                // A day page where neither layout matched counts as an unreadable source, and the
                // whole call fails.
                throw new Erreurs.FormatSourceNonReconnu(chaine, this, "Format du site illisible");
            } else if (nbrEmissionsTrouvees < 7) {
                // A low count only prints a warning; the broadcasts found are kept.
                System.err.println("Moins de 7 émissions trouvées (" + nbrEmissionsTrouvees + ") pour la chaîne " + chaine.getNomChaine() + " le " + dateFormatee);
            }

            // incrémenter la date
            calendrier.add(Calendar.DAY_OF_MONTH, 1);
        }


        // correction des "dateFin" absentes
        Collections.sort(listeEmissions);
        // on place la date de début de chaque émission comme date de fin de l'émission précédente
        for (int i = 0; i < listeEmissions.size() - 1; i++) {
            // After sorting by Emission's natural order, each end is replaced by the start of the
            // next element, which overwrites any end computed from a duration; only the last
            // element keeps the end it already had.
            listeEmissions.get(i).setDateFin(listeEmissions.get(i + 1).getDateDebut());
        }

        // The list is empty only when dateDebut's day starts after dateFin, since each fetched day
        // either adds at least one broadcast or throws.
        return listeEmissions;
    }
}
