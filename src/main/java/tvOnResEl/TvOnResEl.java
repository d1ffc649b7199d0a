package tvOnResEl;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.net.URL;

import javax.swing.ImageIcon;

/**
 * Partie du visualiseur TvOnResEl, le programme plus large auquel appartient TorreVo :
 * seule la création des icônes, utilisée par Chaine, figure ici.
 */

public class TvOnResEl {
	
	/**
	 * Crée une icône à partir d'une image du classpath, ou à partir d'un texte si l'image n'est pas retrouvée.
	 * @param chemin Chemin de l'image dans le classpath (par ex. : "/logosChaines/tf1.jpg").
	 * @param texte Texte décrivant l'icône, dessiné à la place de l'image si celle-ci est absente.
	 * @return Icône dont la description est le texte.
	 */
	public static ImageIcon creerIcone(String chemin, String texte) {
		URL adresseImage = TvOnResEl.class.getResource(chemin);
		if (adresseImage != null) {
			return new ImageIcon(adresseImage, texte);
		}
		
		// Image absente : on dessine le texte pour pouvoir afficher la chaîne malgré tout
		Font police = new Font(Font.SANS_SERIF, Font.BOLD, 12);
		FontMetrics mesures = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB).createGraphics().getFontMetrics(police);
		BufferedImage image = new BufferedImage(mesures.stringWidth(texte) + 4, mesures.getHeight() + 4, BufferedImage.TYPE_INT_ARGB);
		Graphics2D dessin = image.createGraphics();
		dessin.setFont(police);
		dessin.setColor(Color.BLACK);
		dessin.drawString(texte, 2, 2 + mesures.getAscent());
		dessin.dispose();
		return new ImageIcon(image, texte);
	}
}
