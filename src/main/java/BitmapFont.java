import javax.microedition.lcdui.Image;

// A font whose glyphs are cut from one image, one glyph a character of its character set.
public class BitmapFont {
    private Image glyphs;
    private String characters;
    private int spacing;

    /**
     * Keeps the image, characters and spacing as given; nothing is cut or checked here.
     */
    public BitmapFont(Image glyphs, String characters, int spacing) {
        this.glyphs = glyphs;
        this.characters = characters;
        this.spacing = spacing;
    }
}
