package torreVo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.swing.ImageIcon;

import org.junit.Test;

/**
 * Tests de l'icône d'une chaîne, affichée par le visualiseur.
 */

public class ChaineTest {
	
	/**
	 * Sans logo, l'icône est dessinée à partir du nom de la chaîne, une seule fois.
	 */
	@Test
	public void iconeSansLogoDessineeDepuisLeNom() {
		Chaine chaine = new Chaine("Chaîne sans logo");
		ImageIcon icone = chaine.genererIcone();
		assertTrue(icone.getIconWidth() > 0 && icone.getIconHeight() > 0);
		assertEquals("Chaîne sans logo", icone.getDescription());
		assertSame(icone, chaine.genererIcone());
	}
	
	/**
	 * Avec un logo dans le classpath (logosChaines/testlogo.jpg, 7x5 pixels), l'icône est cette image.
	 */
	@Test
	public void iconeDepuisLeLogo() {
		ImageIcon icone = new Chaine("Test logo").genererIcone();
		assertEquals(7, icone.getIconWidth());
		assertEquals(5, icone.getIconHeight());
		assertEquals("Test logo", icone.getDescription());
	}
}
