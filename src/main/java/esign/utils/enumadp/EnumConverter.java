package esign.utils.enumadp;

/** an enum constant that stands for a value of F and converts to T. */
public interface EnumConverter<F, T> {

    F getFrom();

    T getTo();
}
