package fr.torrolix.ticketvirtuelle.library.models.productresponse1_6;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import fr.torrolix.ticketvirtuelle.library.models.CommonResponse;

import java.util.List;

/**
 * "response" of getProducts: the product types of the network, or an error.
 */
public class Response extends CommonResponse {
    @Expose
    @SerializedName("productType")
    private List<ProductType> productType;

    public List<ProductType> getProductType() {
        return productType;
    }
}
