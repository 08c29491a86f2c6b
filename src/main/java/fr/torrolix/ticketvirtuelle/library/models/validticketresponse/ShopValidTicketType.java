/*
 * Holds one wallet entry as Gson reads it from JSON: a Product, a ticket id, a user quantity and
 * two image strings, each bound to the JSON key of the same name. The accessors copy nothing and
 * check nothing, so a key missing from the JSON leaves its field null.
 */
package fr.torrolix.ticketvirtuelle.library.models.validticketresponse;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import fr.torrolix.ticketvirtuelle.library.models.productresponse1_6.Product;

public class ShopValidTicketType {

    @Expose
    @SerializedName("product")
    private Product product;

    @Expose
    @SerializedName("ticketId")
    private String ticketId;

    /**
     * Kept as text, so nothing here parses or range-checks it; a caller that needs a count must
     * convert the string itself and handle null.
     */
    @Expose
    @SerializedName("userQuantity")
    private String userQuantity;

    @Expose
    @SerializedName("networkTicketImage")
    private String networkTicketImage;

    @Expose
    @SerializedName("backgroundImage")
    private String backgroundImage;

    public String getBackgroundImage() {
        return backgroundImage;
    }

    public void setBackgroundImage(String backgroundImage) {
        this.backgroundImage = backgroundImage;
    }

    /**
     * Get quantity
     *
     * @return user quantity
     */
    public String getUserQuantity() {
        return userQuantity;
    }

    public void setUserQuantity(String userQuantity) {
        this.userQuantity = userQuantity;
    }

    public Product getProduct() {
        return product;
    }

    public void setProduct(Product product) {
        this.product = product;
    }

    public String getTicketId() {
        return ticketId;
    }

    public void setTicketId(String ticketId) {
        this.ticketId = ticketId;
    }
}
