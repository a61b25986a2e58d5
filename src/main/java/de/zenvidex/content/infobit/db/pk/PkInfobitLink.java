package de.zenvidex.content.infobit.db.pk;

/** Key of a link inside a script: the link id and the script's key. */
public class PkInfobitLink {

    private int idLink;
    private PkInfobit script;

    public PkInfobitLink(int idLink, PkInfobit script) {
        this.idLink = idLink;
        this.script = script;
    }

    public int getIdLink() {
        return idLink;
    }

    public PkInfobit getScript() {
        return script;
    }
}
