/*
 * Collects bank card details into a card-adding request, hands it to a presenter and shows the
 * outcome as toasts. onCreateView binds the form and checks the first card type. submitForm
 * validates the fields and builds the UnionCardRequest, and showSuccess leaves the page by popping
 * the back stack. The presenter field is filled only through setPresenter, and submitForm,
 * onResume and onDestroy all depend on it being set; the instance built in the constructor is not
 * stored here.
 */
package com.DraleVik.module.union.view;

import android.os.Bundle;
import android.support.annotation.IdRes;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.DraleVik.dialog.ResourceUtils;
import com.DraleVik.module.BackHandlingFragment;
import com.DraleVik.module.union.contract.card.UnionCardPresenter;
import com.DraleVik.module.union.contract.card.UnionCardView;
import com.DraleVik.module.union.presenter.UnionCardPresenterImpl;
import com.DraleVik.remote.bean.UnionCardRequest;

public class UnionCardFragment extends BackHandlingFragment implements View.OnClickListener, RadioGroup.OnCheckedChangeListener, UnionCardView{

    private RadioGroup typeGroup;
    private RadioButton cardRadio;
    private EditText cardNoEdit;
    private EditText userNameEdit;
    private EditText idCardEdit;
    private EditText expiryEdit;
    private EditText phoneEdit;
    private Button addButton;
    private UnionCardPresenter presenter;
    private int selectedType;
    public UnionCardFragment(){
        new UnionCardPresenterImpl(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(ResourceUtils.getResId(getActivity(),"joy_frg_unioncard","layout"), container, false);

        typeGroup = view.findViewById(ResourceUtils.getResId(getActivity(),"typeRG","id"));
        cardRadio = view.findViewById(ResourceUtils.getResId(getActivity(), "cardRB", "id"));
        cardNoEdit = view.findViewById(ResourceUtils.getResId(getActivity(), "unioncardET", "id"));
        userNameEdit = view.findViewById(ResourceUtils.getResId(getActivity(), "userNameET", "id"));
        idCardEdit = view.findViewById(ResourceUtils.getResId(getActivity(), "idcardET", "id"));
        expiryEdit = view.findViewById(ResourceUtils.getResId(getActivity(), "timeET", "id"));
        phoneEdit = view.findViewById(ResourceUtils.getResId(getActivity(), "phoneET", "id"));
        addButton = view.findViewById(ResourceUtils.getResId(getActivity(), "AddBtn", "id"));

        view.findViewById(ResourceUtils.getResId(getActivity(),"l_unioncard_back","id")).setOnClickListener(this);
        view.findViewById(ResourceUtils.getResId(getActivity(),"l_unioncard_close","id")).setOnClickListener(this);

        addButton.setOnClickListener(this);
        typeGroup.setOnCheckedChangeListener(this);

        // check fires the listener registered just above, which stores the button's view id, so
        // the assignment after it is what leaves selectedType at 1.
        typeGroup.check(cardRadio.getId());
        selectedType = 1;

        return view;
    }

    @Override
    public void onClick(View view) {

        // IDs are resolved by name on each click and compared with the clicked view, so AddBtn and
        // the back and close views share this one listener.
        int id = view.getId();
        if (id == ResourceUtils.getResId(getActivity(), "AddBtn", "id"))
            submitForm();
        else if (id == ResourceUtils.getResId(getActivity(),"l_unioncard_back","id"))
            goBack();
        else if (id == ResourceUtils.getResId(getActivity(),"l_unioncard_close","id"))
            close(getActivity());
    }

    @Override
    public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {

        // Stores the checked RadioButton's view id as selectedType, which submitForm copies into
        // the request type; only the initial value set in onCreateView is 1.
        selectedType = group.getCheckedRadioButtonId();

    }

    private void submitForm() {
        // Each field is trimmed first, so text of only spaces is checked below as the empty
        // string.
        String card = cardNoEdit.getText().toString().trim();
        String userName = userNameEdit.getText().toString().trim();
        String idCard = idCardEdit.getText().toString().trim();
        String expiry = expiryEdit.getText().toString().trim();
        String mobile = phoneEdit.getText().toString().trim();

        // Checks run in form order and return at the first one that reports true, so no request is
        // built until all five pass.
        if (stringIsEmpty(card, "银行卡不能为空")) {
            return;
        }
        if (stringIsEmpty(userName, "持卡人姓名不能为空")) {
            return;
        }
        if (stringIsEmpty(idCard, "身份证不能为空")) {
            return;
        }
        if (stringIsEmpty(expiry, "有效期不能为空")) {
            return;
        }
        if (stringIsEmpty(mobile, "手机号码不能为空")) {
            return;
        }

        UnionCardRequest request = new UnionCardRequest();
        request.setCardNo(card);
        request.setUserName(userName);
        request.setIdCard(idCard);
        request.setExpiry(expiry);
        request.setMobile(mobile);
        request.setType(selectedType);

        presenter.addUnionCard(getActivity(), request);
    }

    @Override
    public void setPresenter(UnionCardPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showSuccess(String message) {
        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
        // Popping the back stack returns to the previous page; showError only shows the toast and
        // keeps the filled form.
        getFragmentManager().popBackStack();
    }

    @Override
    public void showError(String message) {
        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Subscribes on every resume, while unsubscribe runs only in onDestroy, so the presenter
        // is subscribed before any submission made from this page.
        presenter.subscribe();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        presenter.unsubscribe();

    }
}
