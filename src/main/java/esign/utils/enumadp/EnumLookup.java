package esign.utils.enumadp;

public class EnumLookup<E extends Enum<E> & EnumConverter<F, T>, F, T> {

    private final Class<E> enumClass;

    public EnumLookup(Class<E> enumClass) {
        this.enumClass = enumClass;
    }

    /** getTo() of the constant whose getFrom() is from, else null. */
    public T find(F from) {
        for (E item : enumClass.getEnumConstants()) {
            if (item.getFrom().equals(from)) {
                return item.getTo();
            }
        }
        return null;
    }
}
