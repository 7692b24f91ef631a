/*
 * Edits a ControlPerson through the shared person-editing base class and adds a combo box for the
 * controlling person type. The combo box's editor text is kept in two-way sync with the model's
 * type property through CarfCtrlPersonTypeConverter. The presenter starts with a fresh
 * ControlPerson, and setControlPerson swaps in another one through the base. Calls to bind and
 * unbind must be made against the same model instance, because unbind detaches only from the
 * property of the model that is current when it runs.
 */
package ch.section11.tr.carf.controlperson;

import ch.section11.annotations.FocusText;
import ch.section11.tr.carf.CarfCtrlgPersonTypeEnumType;
import ch.section11.tr.carf.converter.CarfCtrlPersonTypeConverter;
import ch.section11.tr.carf.model.ControlPerson;
import ch.section11.tr.carf.person.AbstractPersonPresenter;

import java.util.Arrays;

import javafx.beans.binding.Bindings;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.control.ComboBox;

import org.controlsfx.control.textfield.TextFields;

public class ControlPersonPresenter extends AbstractPersonPresenter<ControlPerson> {

    @FocusText("Controlling Person Type")
    @FXML private ComboBox<String> ctrlPersonType_CB;

    public ControlPersonPresenter() {
        super(new ControlPerson());
    }

    public ControlPerson getControlPerson() {
        return getPerson();
    }

    public void setControlPerson(ControlPerson controlPerson) {
        setPerson(controlPerson);
    }

    @Override public void resetHeaderText() {
        this.headerTextProperty.setValue("Edit Controlling Person");
    }

    /*
     * Bind the fields for editing
     */
    @Override
    public void bind() {
        // The list items have the form "value: description". The converter's prefix match turns
        // such an item back into its enum. The model side is rendered as the bare value only.
        Bindings.bindBidirectional(ctrlPersonType_CB.getEditor().textProperty(), getControlPerson().ctrPersonTypeProperty(), new CarfCtrlPersonTypeConverter());
        super.bind();
    }

    /*
     * Unbind the fields
     */
    @Override
    public void unbind() {
        // This runs before the base unbind, mirroring the order in bind. The converter is not
        // needed here because unbinding matches on the two properties alone.
        Bindings.unbindBidirectional(ctrlPersonType_CB.getEditor().textProperty(), getControlPerson().ctrPersonTypeProperty());
        super.unbind();
    }

    @Override
    protected void bindAutocompletion() {
        super.bindAutocompletion();
        // Each option is built as value, then ": ", then description. For example, value "X" with
        // description "Y" becomes "X: Y". Parsing looks only at the leading value, so the
        // description is ignored.
        ObservableList<String> ctrlPersTypeOptions = FXCollections.observableArrayList(Arrays.stream(CarfCtrlgPersonTypeEnumType.values()).map(n -> n.value() + ": " + n.description()).toArray(String[]::new));
        ctrlPersonType_CB.setItems(ctrlPersTypeOptions);
        // The suggestions read the items list that was set just above, so the items must be
        // assigned before autocompletion is bound.
        TextFields.bindAutoCompletion(ctrlPersonType_CB.getEditor(), ctrlPersonType_CB.getItems());
    }

}
