package fr.torrolix.ticketvirtuelle.library.models.networkresponse;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A product of a network (Network.products), stored with its network's row id.
 */
@DatabaseTable
public class Product {
    @DatabaseField(generatedId = true)
    int id_databalse;

    @DatabaseField(foreign = true)
    Network network;

    public Product() {
    }
}
