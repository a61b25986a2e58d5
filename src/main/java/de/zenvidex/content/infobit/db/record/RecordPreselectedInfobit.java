package de.zenvidex.content.infobit.db.record;

import de.zenvidex.content.infobit.db.pk.PkInfobit;

/** A row of preselected_infobit: a module that a user keeps at hand. */
public class RecordPreselectedInfobit {

    private PkInfobit pkInfobit;
    private int idUser;

    public RecordPreselectedInfobit() {
    }

    public PkInfobit getPkInfobit() {
        return pkInfobit;
    }

    public void setPkInfobit(PkInfobit pkInfobit) {
        this.pkInfobit = pkInfobit;
    }

    public int getIdUser() {
        return idUser;
    }

    public void setIdUser(int idUser) {
        this.idUser = idUser;
    }
}
