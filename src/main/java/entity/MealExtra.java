/*
 * Describes one extra a meal can carry, with its price as text and the user's pick state kept in
 * selected and quantity.
 */
package entity;

/**
 * An extra (choice = free option) of a meal; quantity counts the paid extras picked.
 */
public class MealExtra {

    private String id;
    private String name;
    /**
     * Price is text, so a paid extra's cost, such as quantity 2 at price "5.5", comes to 11.0 only
     * after the price is parsed.
     */
    private String price;
    private int quantity;
    private boolean choice;
    /**
     * The flags and the count start at false and 0, so a new extra is neither a free option nor
     * picked until set.
     */
    private boolean selected;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public boolean isChoice() {
        return choice;
    }

    public void setChoice(boolean choice) {
        this.choice = choice;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
