package de.zenvidex.content.infobit.managers;

import de.zenvidex.content.infobit.db.record.RecordAttribute;
import de.zenvidex.db.JdbcFactory;

import java.util.Vector;

/**
 * Classification of infobits: class types (attribute type "classtype") and their class values
 * (type "infobitclass", id_parent_attr = the class type), given to an infobit as infobit_attr rows.
 */
public class InfobitClassesManager extends BaseAttrManager {

    private static final String VALUES =
        "select a.id_attr, a.name from attribute a where a.id_attribute_type=? and a.id_parent_attr=?";

    public InfobitClassesManager(JdbcFactory factory) {
        super(factory);
    }

    public Vector getClassTypes() {
        return attributes("select id_attr, name from attribute where id_attribute_type=? order by name",
                          new Object[]{attrType("classtype")});
    }

    /** All values of a class type. */
    public Vector getClassValue(int idClassType) {
        return attributes(VALUES + " order by a.name", new Object[]{attrType("infobitclass"), idClassType});
    }

    public boolean addClassValue(String name, Object unused, int idClassType) {
        return update("insert into attribute (id_attr, id_attribute_type, name, id_parent_attr) values (?,?,?,?)",
                      new Object[]{factory.getNewSeqId("NEWID_SEQ"), attrType("infobitclass"), name, idClassType});
    }

    /** The values of the type given to the current infobit. */
    public Vector getAddedInfClass(int idClassType) {
        return attributes(VALUES + " and exists (select * from infobit_attr ia where ia.id_attr=a.id_attr"
                          + " and ia.id_infobit=? and ia.date_creation=?) order by a.name",
                          cat(new Object[]{attrType("infobitclass"), idClassType}, key(pkInfobit)));
    }

    /** The values of the type not given to the current infobit. */
    public Vector getInfClassification(int idClassType) {
        return attributes(VALUES + " and not exists (select * from infobit_attr ia where ia.id_attr=a.id_attr"
                          + " and ia.id_infobit=? and ia.date_creation=?) order by a.name",
                          cat(new Object[]{attrType("infobitclass"), idClassType}, key(pkInfobit)));
    }

    /** Takes all values of the type from the current infobit. */
    public void delInfClassification(int idClassType) {
        update("delete from infobit_attr where id_infobit=? and date_creation=? and id_attr in"
               + " (select id_attr from attribute where id_attribute_type=? and id_parent_attr=?)",
               cat(key(pkInfobit), new Object[]{attrType("infobitclass"), idClassType}));
    }

    /** Gives the values (RecordAttributes) to the current infobit; ones it has already are skipped. */
    public void addInfClassification(Vector values) {
        Object[] k = key(pkInfobit);
        for (int i = 0; i < values.size(); i++) {
            update("insert ignore into infobit_attr (id_infobit, date_creation, id_attr) values (?,?,?)",
                   cat(k, new Object[]{((RecordAttribute) values.elementAt(i)).getId()}));
        }
    }
}
