import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Doublure du site http://www.programme-tv.net, injoignable ici : un petit proxy HTTP local qui répond
 * aux pages de programme d'une chaîne à partir d'une grille (fichier texte), dans la mise en page que lit ParseurPTVNet2.
 * Lancement : java stubs/ProgrammeTvNet.java [port (8080)] [grille (stubs/grille.txt)]
 * Le programme y est mené par les réglages de proxy de la JVM (-Dhttp.proxyHost=localhost -Dhttp.proxyPort=8080).
 * Grille : une émission par ligne, "numéroChaîne|HH:MM|titre" ou "numéroChaîne|HH:MM|titre|genre|durée|lien".
 */

public class ProgrammeTvNet {
	
	/** Adresse d'une page de programme : /chaine/AAAA-MM-JJ/programme-nomChaine-numéro.html */
	private static final Pattern ADRESSE_PAGE = Pattern.compile("/chaine/[0-9]{4}-[0-9]{2}-[0-9]{2}/programme-[a-z0-9]+-([0-9]+)\\.html");
	
	/** Lignes de la grille */
	private static List<String> grille;
	
	/**
	 * Démarre la doublure.
	 * @param args Port d'écoute puis fichier de la grille (facultatifs).
	 */
	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		grille = Files.readAllLines(Paths.get(args.length > 1 ? args[1] : "stubs/grille.txt"), StandardCharsets.UTF_8);
		HttpServer serveur = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		serveur.createContext("/", ProgrammeTvNet::repondre);
		serveur.start();
		System.out.println("Doublure de programme-tv.net à l'écoute sur le port " + port);
	}
	
	/**
	 * Répond à une demande : la page de la chaîne si la grille la connaît, une erreur 404 sinon.
	 * @param echange Demande HTTP (l'adresse est absolue quand la doublure sert de proxy).
	 */
	private static void repondre(HttpExchange echange) throws IOException {
		Matcher adresse = ADRESSE_PAGE.matcher(echange.getRequestURI().getPath());
		String page = adresse.matches() ? genererPage(adresse.group(1)) : null;
		byte[] contenu = (page == null ? "Page introuvable" : page).getBytes(StandardCharsets.UTF_8);
		echange.getResponseHeaders().set("Content-Type", "text/html; charset=UTF-8");
		echange.sendResponseHeaders(page == null ? 404 : 200, contenu.length);
		try (OutputStream flux = echange.getResponseBody()) {
			flux.write(contenu);
		}
	}
	
	/**
	 * Met en page les émissions d'une chaîne de la grille (la même grille sert pour toutes les dates).
	 * @param numeroChaine Numéro de la chaîne sur le site.
	 * @return La page HTML, ou null si la grille ne contient pas la chaîne.
	 */
	private static String genererPage(String numeroChaine) {
		StringBuilder emissions = new StringBuilder();
		for (String ligne : grille) {
			String[] champs = ligne.split("\\|");
			if (ligne.startsWith("#") || champs.length < 3 || !champs[0].trim().equals(numeroChaine)) {
				continue;
			}
			if (champs.length < 6) {
				emissions.append("\n<li><span class=\"heure\">" + champs[1] + "</span><p>" + champs[2] + "</p></li>");
			}
			else {
				emissions.append("\n<li class=\"avecImage\"><span class=\"heure\">" + champs[1] + "</span><p><a href=\"" + champs[5] + "\"><img src=\"/img/vignette.jpg\" />"
						+ champs[2] + "</a><em>" + champs[3] + " (" + champs[4] + ")</em></p></li>");
			}
		}
		if (emissions.length() == 0) {
			return null;
		}
		return "<html><head><meta charset=\"UTF-8\" /></head><body>\n<ul class=\"programme\">" + emissions + "\n</ul>\n</body></html>";
	}
}
